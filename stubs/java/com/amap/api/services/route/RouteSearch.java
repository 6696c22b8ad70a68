package com.amap.api.services.route;

import android.content.Context;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.route.RouteSearch:
 * route searches (walk, bus, drive) answered through OnRouteSearchListener. There is no route
 * service here and callers start no search, so the listener is never called.
 */
public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}
}
