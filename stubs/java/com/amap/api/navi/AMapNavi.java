package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.AMapNavi.
 * There is no route service here: calculateDriveRoute answers false (the request is not taken, as
 * the SDK answers for a request it cannot serve), so no route is calculated, no listener callback
 * follows, getNaviPath() is null and startNavi does not start.
 */
public class AMapNavi {

	public static final int GPSNaviMode = 1;

	/** Route strategies (the SDK's values). */
	public static final int DrivingDefault = 0;
	public static final int DrivingShortDistance = 2;
	public static final int DrivingAvoidCongestion = 12;

	private static AMapNavi instance;

	private AMapNaviListener listener;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	/** Not served: answers false. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		return false;
	}

	/** The last calculated route: none. */
	public AMapNaviPath getNaviPath() {
		return null;
	}

	/** Without a route there is nothing to navigate: answers false. */
	public boolean startNavi(int mode) {
		return false;
	}

	public void stopNavi() {
	}
}
