/*
 * The two text fields are filled once in onCreate, and the user may edit them or refill them from
 * the last known fix. confirm parses, range-checks and returns them. fromBeforeUi is static, so it
 * keeps whatever value the caller set last until the caller changes it.
 */
package com.dalrator.sdk.ui.stage.miaomu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the map position of a nursery booth: latitude and longitude, starting from the position
 * handed in through fromBeforeUi (or the device's last known position), with a button to take the
 * current position. Returns {"lat":..,"lon":..} in the result extra "MM_choosePoint".
 */
public class MMChooseLocationActivity extends Activity {
	/** The booth's position so far, set by the caller; null when it has none. */
	public static LatLng fromBeforeUi;
	/**
	 * Plain text fields for the latitude and longitude in degrees, read back by confirm.
	 */
	EditText lat, lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.mm_choose_location"));
		lat = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.mm_choose_location_lat"));
		lon = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.mm_choose_location_lon"));
		if (fromBeforeUi != null) {
			lat.setText(String.valueOf(fromBeforeUi.latitude));
			lon.setText(String.valueOf(fromBeforeUi.longitude));
		} else {
			// If the engine or a last known fix is missing, both fields start empty.
			useCurrentPosition();
		}
		Button current = (Button) findViewById(ResourceRegistry.getResourceId("R.id.mm_choose_location_current"));
		current.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useCurrentPosition();
			}
		});
		Button confirm = (Button) findViewById(ResourceRegistry.getResourceId("R.id.mm_choose_location_confirm"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	final void useCurrentPosition() {
		// Without a running engine the button does nothing and the fields keep their text.
		if (SpotLiveEngine.instance == null) {
			return;
		}
		GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
		if (location != null) {
			lat.setText(location.getLatitude());
			lon.setText(location.getLongitude());
		}
	}

	final void confirm() {
		double latValue, lonValue;
		try {
			// Both fields are trimmed, and an empty or non-numeric field throws
			// NumberFormatException, which shows the toast below.
			latValue = Double.parseDouble(lat.getText().toString().trim());
			lonValue = Double.parseDouble(lon.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入正确的经纬度", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bounds are inclusive, so 90 and -180 pass while 90.5 or 180.1 are refused.
		if (latValue < -90 || latValue > 90 || lonValue < -180 || lonValue > 180) {
			Toast.makeText(this, "经纬度超出范围", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject point = new JSONObject();
		try {
			point.put("lat", latValue);
			point.put("lon", lonValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		// The result is for example {"lat":30.5,"lon":120.1}.
		data.putExtra("MM_choosePoint", point.toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
