/*
 * Shows one map marker for an item's location, with its title, address, description, phone and
 * time. The layout is built in the constructor, and setAndStart attaches it and creates the map
 * fragment wrapper. The map itself is set up on the first resume that finds no map yet. Later
 * resumes, pauses and ayRecycle are passed on to it, and the marker is cleared on ayRecycle.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

import java.util.ArrayList;
import java.util.List;

public class EventLocationModule extends SpotliveModule {

	LinearLayout layoutMain;

	public EventLocationModule(Context context) {
		super(context);
		layoutMain = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.event_location_module"), null);
		// The listener is attached to layoutMain, so v is layoutMain. Unless its id equals
		// event_map, a touch removes the last entry from ActivityStack. Returning false leaves the
		// event unconsumed.
		layoutMain.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() != ResourceRegistry
						.getResourceId("R.id.event_map")) {
					ActivityStack.removeLast();
				}
				return false;
			}

		});
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		transaction = trans;
		bgToTranstlate();
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		currentLayout.addView(layoutMain, params);
		// The cast needs the module's context to be a FragmentActivity, or it throws a
		// ClassCastException. The map is only read later, in initMap.
		fragmentInterface = new AyGaodeMapView(ResourceRegistry
				.getResourceId("R.id.ayMap"), ((FragmentActivity) context),
				this);
	}

	/**
	 * Stays null until initMap succeeds, and spotliveOnResume uses that to choose between setting
	 * up and resuming.
	 */
	MapFunctionsInterface ayMap;

	private void initMap() {
		// Without a fragment wrapper, the method returns before touching item or the map, and
		// ayMap stays null, so the next resume tries again.
		if (fragmentInterface == null) {
			AyLog.d("EventLocationActivity", "fragmentInterface为空");
			return;
		} else {
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
			String latString = item.getLatitude();
			String lngString = item.getLongitude();
			// Empty coordinates become 0 so parseDouble does not throw on "". Any other
			// non-numeric text still throws.
			if ("".equals(latString))
				latString = "0";
			if ("".equals(lngString))
				lngString = "0";
			double latitude = Double.parseDouble(latString);
			double longitude = Double.parseDouble(lngString);
			String titleStr = item.getTitle();
			String addressStr = MousekeTools.getAddress(item);
			AyMapPoint ayMapPoint = new AyMapPoint();
			ayMapPoint.setShowDetails("1");
			ayMapPoint.setLat(latitude);
			ayMapPoint.setLon(longitude);
			ayMapPoint.setTitle(titleStr);
			ayMapPoint.setSubtitle(item.getSubtitle());
			ayMapPoint.setAddress(addressStr);
			ayMapPoint.setDesc(item.getDescription());
			ayMapPoint.setItemId(item.getItemId());
			ayMapPoint.setPhoneNumber(MousekeTools.getPhone(item));
			ayMapPoint.setTime(item.getTime());
			ayMapPoint.setParentId(item.getParentId());
			// The marker API takes a list, and here it holds exactly one point.
			List<AyMapPoint> ayMapPoints = new ArrayList<AyMapPoint>();
			ayMapPoints.add(ayMapPoint);
			ayMap.addAyMarker(ayMapPoints);
			// The info window adapter and click listener are set after the marker is added.
			ayMap.setAyInfoWindowAdapter();
			ayMap.setOnAyInfoWindowClickListener();
		}
	}

	SupportMapFragmentInterface fragmentInterface;

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (ayMap != null) {
			ayMap.onResume();
		} else {
			// The first resume with no map sets it up instead of resuming it.
			initMap();
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (ayMap != null) {
			ayMap.onPause();
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (ayMap != null) {
			// Clears the map only if it was set up.
			ayMap.clearAyMap();
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(layoutMain);
	}

}
