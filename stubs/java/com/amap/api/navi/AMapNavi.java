package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.AMapNavi.
 * There is no route service here: calculateDriveRoute makes a straight-line route from the first
 * start point through the way points to the first end point, one step per leg with its great-circle
 * length, and then tells the listener (onCalculateRouteSuccess, on the main thread) as the SDK does;
 * without a start or an end point the request is not taken (false). startNavi starts guidance along
 * the last route (onStartNavi) and answers false when there is none. No guidance follows.
 */
public class AMapNavi {

	public static final int GPSNaviMode = 1;

	/** Route strategies (the SDK's values). */
	public static final int DrivingDefault = 0;
	public static final int DrivingShortDistance = 2;
	public static final int DrivingAvoidCongestion = 12;

	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapNaviListener listener;
	private AMapNaviPath path;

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

	public void removeAMapNaviListener(AMapNaviListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/** A straight-line route from the first start point, through the way points, to the first end point. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		// The strategy is ignored in this stub; the SDK plans the route by it.
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null) {
			points.addAll(wayPoints);
		}
		points.add(to.get(0));
		List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
		for (int i = 1; i < points.size(); i++) {
			NaviLatLng a = points.get(i - 1);
			NaviLatLng b = points.get(i);
			float metres = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
					new LatLng(b.getLatitude(), b.getLongitude()));
			steps.add(new AMapNaviStep(Math.round(metres)));
		}
		path = new AMapNaviPath(steps);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	/** The last calculated route, or null. */
	public AMapNaviPath getNaviPath() {
		return path;
	}

	/** Starts guidance along the last route; false without one. */
	public boolean startNavi(int mode) {
		if (path == null) {
			return false;
		}
		if (listener != null) {
			listener.onStartNavi(mode);
		}
		return true;
	}

	/**
	 * Does nothing in this stub, while the SDK's stopNavi ends the guidance that startNavi began.
	 */
	public void stopNavi() {
	}
}
