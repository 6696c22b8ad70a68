/*
 * Shows a map with up to two markers, one for the driver and one for the cargo owner, refreshed
 * every 10 seconds while the module is resumed. setAndStart inflates the layout and creates the
 * map fragment wrapper, and the first resume builds the map from it. Each resume also starts a
 * timer whose task posts message 1 to the handler. The handler starts a SuyunGetLocationTask built
 * from the static order, user and transporter ids, and passes a successful JSON result to
 * setMarker. setMarker replaces every marker on the map. Pausing cancels the timer and pauses the
 * map.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorTimer;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class SuyunMapModule extends SpotliveModule {
	/**
	 * These static ids are shared by all instances and are read each time a tick builds its
	 * location task, so new values take effect on the next tick.
	 */
	public static String orderNumber;
	public static String userId;
	public static String transporterId;
	LinearLayout mainLayout;
	SupportMapFragmentInterface fragmentInterface;
	MapFunctionsInterface ayMap;
	MarkerOptions option_chengke;
	MarkerOptions option_siji;
	private DalratorTimer dalratorTimer;
	private TimerTask task;
	SuyunGetLocationTask getLocationTask;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the module. The
	 * timer thread therefore hands each tick to that thread, which starts the task and touches the
	 * map.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getLocationTask = new SuyunGetLocationTask(context, orderNumber,
						userId, transporterId);
				getLocationTask
						.setLocationInterface(new SuyunGetLocationTask.LocationInterface() {

							public void onGetLocationSuccess(
									String result) {

								// Any exception from setMarker is swallowed so one bad response
								// cannot stop the refresh loop; the next tick builds a new task
								// anyway.
								try {
									setMarker(result);
								} catch (Exception e) {
								}

							}

							// On failure nothing changes, so the markers from the last successful
							// tick stay on the map.
							public void onGetLocationFailed() {
							}
						});
				getLocationTask.execute();

			}
		}
	};

	public SuyunMapModule(Context _context) {
		super(_context);
	}

	@Override
	public void setAndStart(AyTransaction _transaction) {

		initMainLayout();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// Both references are nulled after cancelling. initTimer always builds a fresh timer and
		// task, so the next resume does not depend on the cancelled objects.
		if (dalratorTimer != null && task != null) {

			dalratorTimer.cancel();
			dalratorTimer = null;

			task.cancel();
			task = null;
		}

		if (ayMap != null) {
			ayMap.onPause();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The timer is restarted on every resume and fires at once, so markers appear without
		// waiting 10 seconds.
		initTimer();
		if (ayMap != null) {
			ayMap.onResume();
		} else {
			// Only the first resume reaches initMap; later resumes just forward onResume to the
			// existing map.
			initMap();
		}
	}

	public void ayRecycle() {
		super.ayRecycle();
		if (ayMap != null) {
			ayMap.clearAyMap();
		}

	}

	private void initTimer() {
		dalratorTimer = new DalratorTimer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};

		// Delay 0 and period 10000 ms give one location request immediately and then one every 10
		// seconds.
		dalratorTimer.aySchedule(task, 0, 10000);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.aymap_module"), null);
		currentLayout.addView(mainLayout, params);

		// The context is cast to FragmentActivity, so this module must be hosted by one or the
		// cast throws.
		fragmentInterface = new AyGaodeMapView(ResourceRegistry
				.getResourceId("R.id.event_ayMap"), (FragmentActivity) context,
				this);

	}

	private void initMap() {
		// If setAndStart has not run yet there is no fragment to get a map from, and ayMap stays
		// null until a later resume.
		if (fragmentInterface == null) {
			return;
		}
		if (ayMap != null) {
			return;
		}
		ayMap = fragmentInterface.getAyMap();
		ayMap.initAyMap();

	}

	/**
	 * Builds a driver point from "transporter" and an owner point from "user", then swaps the
	 * map's markers for them.
	 */
	final void setMarker(String result) {
		LatLng centerPoint = null;
		LatLng carPoint = null;
		LatLng mLatLng = null;
		try {

			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("transporter")) {
				String transporter_liststring = jsonObject
						.getString("transporter");
				// getString returns the value's JSON text, so an empty array arrives as "[]";
				// either that or an empty string means there is no driver position.
				if (transporter_liststring.equals("")
						|| "[]".equals(transporter_liststring)) {
					centerPoint = null;
				} else {
					JSONObject transporter = jsonObject
							.getJSONObject("transporter");
					double latitude = transporter.getDouble("latitude");
					double longitude = transporter.getDouble("longitude");
					centerPoint = new LatLng(latitude, longitude);
				}
			} else {

				// When the "transporter" key is missing entirely, a fixed fallback point is used,
				// so a driver marker is still drawn.
				centerPoint = new LatLng(40.009237333598, 116.41815558828);
			}

			// 货主的位置
			if (jsonObject.has("user")) {
				// Unlike the driver, a missing "user" key leaves mLatLng null and no owner marker
				// is drawn.
				String user_liststring = jsonObject.getString("user");
				if (user_liststring.equals("")
						|| "[]".equals(user_liststring)) {

					mLatLng = null;
				} else {
					JSONObject user = jsonObject.getJSONObject("user");
					double latitude = user.getDouble("latitude");
					double longitude = user.getDouble("longitude");
					mLatLng = new LatLng(latitude, longitude);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// A parse error returns before anything is cleared, so the map keeps its previous
			// markers.
			return;
		}

		if (ayMapPoints == null) {
			ayMapPoints = new ArrayList();
		} else {
			ayMapPoints.clear();
		}

		// Existing markers are cleared first, so each tick replaces the markers instead of piling
		// new ones on top.
		ayMap.clearMarkers();
		Bitmap chengke_bitmap = DalratorConfSetting.readBitMap(context,
				ResourceRegistry.getResourceId("R.drawable.suyun_map_chengke"));
		Bitmap siji_bitmap = DalratorConfSetting.readBitMap(context,
				ResourceRegistry.getResourceId("R.drawable.suyun_map_siji"));

		// 追加司机位置
		if (centerPoint != null)
			ayMapPoints.add(getMarker(centerPoint.latitude, centerPoint.longitude,
					siji_bitmap, "车主"));

		// 追加乘客位置
		if (mLatLng != null)
			ayMapPoints.add(getMarker(mLatLng.latitude, mLatLng.longitude,
					chengke_bitmap, "货主"));

		// The list holds zero, one or two points, with the driver first when both are present.
		ayMap.addAyMarker(ayMapPoints);
	}

	/**
	 * A single list is reused across ticks; setMarker clears it before refilling.
	 */
	List ayMapPoints = new ArrayList();

	/**
	 * Wraps one position, icon and title into an AyMapPoint with the show-details flag set to "1".
	 */
	private AyMapPoint getMarker(double lat, double lon, Bitmap bd, String title) {
		AyMapPoint point = new AyMapPoint();
		point.setShowDetails("1");
		point.setLat(lat);
		point.setLon(lon);
		point.setBd(bd);
		point.setTitle(title);
		return point;
	}

}
