/*
 * Parses a nearby-drivers response: each entry of the poi array becomes a WLSJ_DriverNearBy with a
 * UserInfo and coordinates, and only users that pass isSijiInWLSJ are kept.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.helpers.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_DriverNearBy {

	public UserInfo user;

	/**
	 * Latitude and longitude stay 0.0 when the entry lacks them.
	 */
	public double lat;
	public double lon;
	
	public static List getWLSJ_DriversNearBy(String json) {

		// Stays empty when the response has no poi array.
		List list = new ArrayList();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			if (jsonObject.has("poi")) {
				JSONArray jsonArray = jsonObject.getJSONArray("poi");
				int len = jsonArray.length();
				
				for (int i = 0; i < len; i++) {
					
					WLSJ_DriverNearBy driverNearBy = new WLSJ_DriverNearBy();
					
					JSONObject driverjson = jsonArray.getJSONObject(i);
					
					if (driverjson.has("user")) {
						driverNearBy.user = UserInfo.getUserInfo(driverjson.getString("user"));
					}
					
					if (driverjson.has("latitude")) {
						driverNearBy.lat = driverjson.getDouble("latitude");
					}
					
					if (driverjson.has("longitude")) {
						driverNearBy.lon = driverjson.getDouble("longitude");
					}
					
					// Entries without a user, or whose UserInfo parsing gives null, are dropped
					// along with users that fail the check.
					if (driverNearBy.user != null && driverNearBy.user.isSijiInWLSJ()) {
						list.add(driverNearBy);
					}
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	
	
	}
}
