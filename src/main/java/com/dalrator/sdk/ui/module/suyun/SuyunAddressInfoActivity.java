/*
 * Form for one address of a route: street, extra street line, province, city, district, contact
 * name and phone. Fields are prefilled from the caller's "...Last" extras, and the title and
 * street hint depend on "state". The city button opens Wlsj_ChooseCityActivity, whose result
 * replaces province and city and clears the district. confirm() checks the street and phone and
 * builds a SuyunSingleAddressInfo with a position. It returns that info as JSON under
 * "addressInfo".
 */
package com.dalrator.sdk.ui.module.suyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;

import org.json.JSONObject;

/**
 * Edits one address of a freight route (pickup when extra "state" is 1, destination otherwise):
 * street, door number, province/city/district (typed or picked with Wlsj_ChooseCityActivity), contact
 * name and phone. It returns the address as
 * SuyunSingleAddressInfo JSON in the result extra "addressInfo". The position is kept from the
 * caller when the street is unchanged, else it is the device's last known position.
 */
public class SuyunAddressInfoActivity extends Activity {
	/**
	 * Request code for the city picker, checked again in onActivityResult.
	 */
	private static final int CHOOSE_CITY = 1;
	EditText street, street2, province, city, district, name, phone;
	/**
	 * lastStreet, lastLat and lastLon hold the caller's previous address and its position. confirm
	 * reuses that position only while the street text is unchanged.
	 */
	String lastStreet;
	Double lastLat, lastLon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.suyun_address_info"));
		Intent intent = getIntent();
		// Defaults to 1, so without the extra the screen treats the address as a pickup.
		int state = intent.getIntExtra("state", 1);
		lastStreet = intent.getStringExtra("addressLast");
		// getSerializableExtra returns null when the extra is absent. Both coordinates must then
		// be non-null before confirm will reuse them.
		lastLat = (Double) intent.getSerializableExtra("addressLast_lat");
		lastLon = (Double) intent.getSerializableExtra("addressLast_lon");

		TextView title = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_title"));
		title.setText(state == 1 ? "起点信息" : "终点信息");
		street = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_street"));
		street2 = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_street2"));
		province = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_province"));
		city = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_city"));
		district = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_district"));
		name = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_name"));
		phone = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_phone"));

		street.setHint(state == 1 ? SuyunSingleAddressInfo.startHint : SuyunSingleAddressInfo.endHint);
		// notNull turns null, "" and the text "null" into an empty field.
		street.setText(notNull(lastStreet));
		street2.setText(notNull(intent.getStringExtra("addressNoteLast")));
		name.setText(notNull(intent.getStringExtra("nameLast")));
		phone.setText(notNull(intent.getStringExtra("phoneLast")));
		String lastProvince = intent.getStringExtra("provinceLast");
		String lastCity = intent.getStringExtra("cityLast");
		// Province and city fall back to PoiSearchActivity's current names when the caller gave
		// none. The district has no such fallback.
		province.setText(isEmpty(lastProvince) ? notNull(PoiSearchActivity.currentProvinceName) : lastProvince);
		city.setText(isEmpty(lastCity) ? notNull(PoiSearchActivity.currentCityName) : lastCity);
		district.setText(notNull(intent.getStringExtra("districtLast")));

		Button chooseCity = (Button) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_choose_city"));
		chooseCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SuyunAddressInfoActivity.this, Wlsj_ChooseCityActivity.class), CHOOSE_CITY);
			}
		});
		Button confirm = (Button) findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_confirm"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data leave the fields untouched.
		if (requestCode == CHOOSE_CITY && resultCode == RESULT_OK && data != null) {
			try {
				// The picker returns a JSON string under "WLSJ_chooseAddress". optString gives ""
				// for a missing key. The district is cleared so that one typed for the earlier
				// city is not kept.
				JSONObject chosen = new JSONObject(data.getStringExtra("WLSJ_chooseAddress"));
				province.setText(chosen.optString("province"));
				city.setText(chosen.optString("city"));
				district.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void confirm() {
		String streetStr = street.getText().toString().trim();
		String phoneStr = phone.getText().toString().trim();
		// Only the street is required. An empty phone is accepted.
		if (streetStr.equals("")) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// A non-empty phone must be 7 to 13 characters of digits and hyphens. For example,
		// "010-12345678" passes, while "12345" and "138abc" fail.
		if (!phoneStr.equals("") && !phoneStr.matches("[0-9\\-]{7,13}")) {
			Toast.makeText(this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		info.street = streetStr;
		info.street2 = street2.getText().toString().trim();
		info.province = province.getText().toString().trim();
		info.city = city.getText().toString().trim();
		info.district = district.getText().toString().trim();
		info.lastname = name.getText().toString().trim();
		info.phone = phoneStr;
		// Compares the trimmed street with the caller's street as passed. Any edit to the street
		// drops the old coordinates for the device's position.
		if (lastLat != null && lastLon != null && streetStr.equals(lastStreet)) {
			info.latitude = lastLat;
			info.longitude = lastLon;
		} else {
			setCurrentPosition(info);
		}
		Intent data = new Intent();
		data.putExtra("addressInfo", SuyunSingleAddressInfo.singleInfo2JsonStr(info));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Starts at 0/0, which stays when there is no engine instance or reading the location fails.
	 * Otherwise it copies the last known latitude and longitude.
	 */
	private void setCurrentPosition(SuyunSingleAddressInfo info) {
		info.latitude = Double.valueOf(0);
		info.longitude = Double.valueOf(0);
		if (SpotLiveEngine.instance == null) {
			return;
		}
		try {
			GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
			info.latitude = Double.valueOf(location.getLatitude());
			info.longitude = Double.valueOf(location.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The literal text "null" counts as empty, like null and "".
	 */
	private static boolean isEmpty(String str) {
		return str == null || str.equals("") || str.equals("null");
	}

	private static String notNull(String str) {
		return isEmpty(str) ? "" : str;
	}
}
