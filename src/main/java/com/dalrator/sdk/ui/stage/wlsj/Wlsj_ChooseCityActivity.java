/*
 * A single ListView serves both steps: a null currentProvince means provinces are shown, otherwise
 * that province's cities. The click listener and onBackPressed both branch on currentProvince, so
 * showProvinces and showCities set it together with the list's adapter. Back from the cities
 * returns to the provinces instead of closing the screen.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_City;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then one of its cities (from the asset city_json.txt, see WLSJ_City), and
 * returns {"province":..,"city":..} in the result extra "WLSJ_chooseAddress".
 */
public class Wlsj_ChooseCityActivity extends Activity {
	/**
	 * WLSJ_City entries read from the asset; list positions match this order because showProvinces
	 * builds the names in the same order.
	 */
	List provinces;
	WLSJ_City currentProvince;
	ListView list;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.wlsj_choose_city"));
		title = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.wlsj_choose_city_title"));
		list = (ListView) findViewById(ResourceRegistry.getResourceId("R.id.wlsj_choose_city_list"));
		provinces = WLSJ_City.getWLSJ_Citys(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (currentProvince == null) {
					// Position indexes provinces directly, since the province names were added in
					// its order.
					showCities((WLSJ_City) provinces.get(position));
				} else {
					// Position indexes cityList directly, since cityList is the adapter's own
					// data.
					chooseCity((String) currentProvince.cityList.get(position));
				}
			}
		});
		showProvinces();
	}

	final void showProvinces() {
		// Cleared before the adapter changes, so the next tap is read as a province pick.
		currentProvince = null;
		title.setText("选择省份");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < provinces.size(); i++) {
			names.add(((WLSJ_City) provinces.get(i)).province);
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	final void showCities(WLSJ_City province) {
		currentProvince = province;
		title.setText(province.province + " - 选择城市");
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, province.cityList));
	}

	final void chooseCity(String city) {
		JSONObject result = new JSONObject();
		try {
			// chooseCity is only reached in the city step, so currentProvince is set here.
			result.put("province", currentProvince.province);
			result.put("city", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("WLSJ_chooseAddress", result.toString());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (currentProvince != null) {
			// Back in the city step returns to the provinces; only back from the provinces closes
			// the screen with no result.
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
