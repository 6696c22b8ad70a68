/*
 * Holds an installation store's name, address, phone, coordinates and id, and converts it to and
 * from JSON with matching keys.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyInstallStore {

	public String storeName;
	public String storeAddress;
	public String storePhone;
	/**
	 * Boxed so an absent coordinate stays null rather than 0.0.
	 */
	public Double lon;
	public Double lat;
	public String id;
	
	/**
	 * Reads each present key into its field and leaves missing ones null; text that is not a JSON
	 * object is caught and printed, and an empty store is returned.
	 */
	public static SubsidyInstallStore getSubsidyInstallStore(String json) {
		SubsidyInstallStore sis = new SubsidyInstallStore();
		JSONObject jobj;
		try {
			jobj = new JSONObject(json);
			if (jobj.has("storeName")) {
				sis.storeName = jobj.getString("storeName");
			}
			if (jobj.has("storeAddress")) {
				sis.storeAddress = jobj.getString("storeAddress");
			}
			if (jobj.has("storePhone")) {
				sis.storePhone = jobj.getString("storePhone");
			}
			if (jobj.has("lon")) {
				sis.lon = jobj.getDouble("lon");
			}
			if (jobj.has("lat")) {
				sis.lat = jobj.getDouble("lat");
			}
			if (jobj.has("id")) {
				sis.id = jobj.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sis;
	}
	
	public static JSONObject getSubsidyInstallStoreJson(SubsidyInstallStore subsidyInstallStore) {
		JSONObject jobj = new JSONObject();
		if (subsidyInstallStore != null) {
			try {
				if (subsidyInstallStore.storeName != null) {
					jobj.put("storeName", subsidyInstallStore.storeName);
				}
				if (subsidyInstallStore.storeAddress != null) {
					jobj.put("storeAddress", subsidyInstallStore.storeAddress);
				}
				if (subsidyInstallStore.storePhone != null) {
					jobj.put("storePhone", subsidyInstallStore.storePhone);
				}
				// Put without a null check, but org.json removes a key whose value is null, so a
				// null still leaves the key out. A NaN or infinite coordinate makes put throw,
				// skipping the keys after it.
				jobj.put("lon", subsidyInstallStore.lon);
				jobj.put("lat", subsidyInstallStore.lat);
				jobj.put("id", subsidyInstallStore.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return jobj;
	}

}
