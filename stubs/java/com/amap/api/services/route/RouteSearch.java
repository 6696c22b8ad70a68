package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.route.RouteSearch:
 * route searches answered through OnRouteSearchListener. There is no route service here:
 * calculateDriveRouteAsyn makes one straight-line path from the start through the pass points to the
 * end, with its great-circle length, and tells the listener (onDriveRouteSearched, on the main thread).
 */
public class RouteSearch {

	/** Route strategies (the SDK's values). */
	public static final int DrivingShortDistance = 2;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;
		private final List<LatLonPoint> passedBy;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			// The mode, avoid polygons and avoid road are dropped in this stub; the SDK's query
			// keeps them and the search follows them.
			this.fromAndTo = fromAndTo;
			this.passedBy = passedBy;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(query.fromAndTo.from);
		if (query.passedBy != null) {
			points.addAll(query.passedBy);
		}
		points.add(query.fromAndTo.to);
		float metres = 0;
		for (int i = 1; i < points.size(); i++) {
			metres += AMapUtils.calculateLineDistance(
					new LatLng(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude()),
					new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
		}
		final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(metres)));
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(result, 0);
				}
			}
		});
	}
}
