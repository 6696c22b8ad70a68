/*
 * Holds a start and end address and converts them to and from a small JSON object with
 * startAddress and endAddress keys, so toJsonString output can be read back by
 * getWLSJ_SearchAddress.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_SearchAddress{

	public String startAddress;
	public String endAddress;
	
	public String toJsonString(){
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null field is left out here and stays
			// null when read back.
			jsonObject.put("startAddress", startAddress);
			jsonObject.put("endAddress", endAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	public static WLSJ_SearchAddress getWLSJ_SearchAddress(String jsonString){
		WLSJ_SearchAddress searchAddress = new WLSJ_SearchAddress();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("startAddress")) {
				searchAddress.startAddress = jsonObject.getString("startAddress");
			}
			if (jsonObject.has("endAddress")) {
				searchAddress.endAddress = jsonObject.getString("endAddress");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return searchAddress;
		
	}
	
}
