/*
 * Lets the user fill two city fields by opening the city chooser, then returns the pair to the
 * calling screen. Tapping either field starts the chooser with that field's own request code.
 * onActivityResult turns the chosen JSON into a keyword through getCityKeyWord and writes it into
 * the field the code names. The search button reads both fields and, only when both are filled,
 * puts the route JSON into the result and finishes.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;

import org.json.JSONObject;

/**
 * The driver's cargo search: pick the departure and the arrival city (each with
 * Wlsj_ChooseCityActivity) and return them as WLSJ_SearchAddress JSON in the result extra
 * "commonRoute". A city is written the way posted cargo keywords hold it: province + city,
 * or the city alone for a municipality.
 */
public class Wlsj_EnterCityActivity extends Activity {
	/**
	 * The request code is the only thing that tells onActivityResult which field a chosen city
	 * belongs to.
	 */
	private static final int CHOOSE_START = 1;
	private static final int CHOOSE_END = 2;
	TextView start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.wlsj_enter_city"));
		start = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.wlsj_enter_city_start"));
		end = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.wlsj_enter_city_end"));
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Wlsj_EnterCityActivity.this, Wlsj_ChooseCityActivity.class), CHOOSE_START);
			}
		});
		end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Wlsj_EnterCityActivity.this, Wlsj_ChooseCityActivity.class), CHOOSE_END);
			}
		});
		Button search = (Button) findViewById(ResourceRegistry.getResourceId("R.id.wlsj_enter_city_search"));
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, or one that returns no intent, leaves the field as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String city = getCityKeyWord(data.getStringExtra("WLSJ_chooseAddress"));
		if (requestCode == CHOOSE_START) {
			start.setText(city);
		} else if (requestCode == CHOOSE_END) {
			end.setText(city);
		}
	}

	/**
	 * Any parse failure, including a missing extra, yields an empty string, which clears the field
	 * so that search() asks again.
	 */
	private static String getCityKeyWord(String chosen) {
		try {
			JSONObject object = new JSONObject(chosen);
			String province = object.optString("province");
			String city = object.optString("city");
			// optString gives "" for a missing key. Example: province "Beijing" and city "Beijing"
			// give "Beijing"; province "Guangdong" and city "Guangzhou" give "GuangdongGuangzhou".
			return province.equals(city) ? city : province + city;
		} catch (Exception e) {
			return "";
		}
	}

	final void search() {
		String startCity = start.getText().toString().trim();
		String endCity = end.getText().toString().trim();
		// Both fields are trimmed first, so blank text counts as not chosen, and the screen stays
		// open with a toast.
		if (startCity.equals("") || endCity.equals("")) {
			Toast.makeText(this, "请选择出发城市和到达城市", Toast.LENGTH_SHORT).show();
			return;
		}
		WLSJ_SearchAddress searchAddress = new WLSJ_SearchAddress();
		searchAddress.startAddress = startCity;
		searchAddress.endAddress = endCity;
		Intent data = new Intent();
		data.putExtra("commonRoute", searchAddress.toJsonString());
		setResult(RESULT_OK, data);
		finish();
	}
}
