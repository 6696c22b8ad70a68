/*
 * Tracks the device location through MapLocationManager and reports it as it moves. Every fix
 * updates currentLocation and the POI search's city and province. For three app variants, the
 * first fix is stored and, in production builds, reported after ten seconds. Later fixes are
 * reported only when farther than maxDistance from the stored point. A report runs the server post
 * and updates merchant locations.
 */
package com.dalrator.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunPostLocationTask;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;

public class DalratorGpsAdapter {
	private static final String TAG = DalratorGpsAdapter.class.getSimpleName();
	MapLocationManager myLocationManager;
	public GpsLocation currentLocation = new GpsLocation();
	/**
	 * Last reported coordinates; a latitude of 0 marks that no fix has been stored yet.
	 */
	double lastLat = 0;
	double lastLon = 0;
	int maxDistance = 30;

	public DalratorGpsAdapter() {
		currentLocation.setLatitude("0");
		currentLocation.setLongitude("0");
	}

	/**
	 * A post runs only when a login credential exists and the app is one of two variants;
	 * executeLast gets a key made of the current time plus "location".
	 */
	final void postLocation(double latitude, double longitude) {
		if (DalratorLoginAdapter.dalrator_credential_value != null
				&& (CurrentApp.currentAppIsShunfengche() || CurrentApp
						.currentAppIsWuliushijie())) {
			SuyunPostLocationTask sp = new SuyunPostLocationTask(
					ActivityStack.getRoot(), latitude, longitude);
			sp.executeLast(System.currentTimeMillis() + "location");
		}

	}

	public void mountAdapter(Activity a) {
		runGpsTracker(a);
	}

	private void runGpsTracker(Context context) {
		runGpsAdapter(context);
	}

	public void runGpsAdapter(final Context context) {
		// Each call creates a new manager and replaces the field, so stopUpdateGps stops only the
		// latest one.
		myLocationManager = new MapLocationManager(context);
		myLocationManager
				.startAndRunAlways(new MapLocationManager.PositioningListener() {
					public void onPositionSuccess(AMapLocation location) {
						PoiSearchActivity.currentCityName = location.getCity();
						PoiSearchActivity.currentProvinceName = location
								.getProvince();

						final double latitude = location.getLatitude();
						final double longitude = location.getLongitude();

						currentLocation.setLatitude(latitude + "");
						currentLocation.setLongitude(longitude + "");

						if (CurrentApp.currentAppIsShunfengche()
								|| CurrentApp.currentAppIsWuliushijie()
								|| CurrentApp.currentAppIsMiaomu()) {
							// first fix: remember it and report it after a delay
							if ((lastLat - 0) == 0) {
								lastLat = latitude;
								lastLon = longitude;
								if (AyLog.isProduction) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											postLocation(latitude, longitude);
											MMReleaseMerchantsModule
													.updateMyMerchantsLocation(
															context, longitude,
															latitude);
										}
									}, 1000 * 10);
								}
							} else {
								// For example, after a stored point, a fix whose line distance to
								// it is 31 is posted and becomes the new stored point, while one
								// at 20 changes nothing.
								if (AMapUtils.calculateLineDistance(new LatLng(
										latitude, longitude), new LatLng(lastLat,
										lastLon)) > maxDistance) {
									lastLat = latitude;
									lastLon = longitude;
									postLocation(latitude, longitude);
									MMReleaseMerchantsModule
											.updateMyMerchantsLocation(context,
													longitude, latitude);
								}
							}
						}

					}

					public void onPositionFailed() {
					}
				});
	}

	public void stopUpdateGps() {
		if (myLocationManager != null) {
			myLocationManager.stop();
			AyLog.d(TAG, "停止刷新GPS");
		}
	}

}
