/*
 * Reports a latitude and longitude given at construction, along with the login credential value
 * and the engine's secret key. These are sent as a JSON POST body, after which Req_DefaultHeader
 * runs.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Post_Location extends Req_DefaultHeader  {

	String latitude;
	String longitude;
	String appkey;
	String ssid;
	
	public Req_Post_Location(String latitude, String longitude) {
		this.latitude =latitude;
		this.longitude = longitude;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		JSONObject jo = new JSONObject();
		try {
			// The credential and key are read from static fields when the body is built, not when
			// the request is constructed.
			jo.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			jo.put("appkey", SpotLiveEngine.SecretKey);
			String j = jo.toString();
			AyLog.d("Req_Post_Location", "latitude:" + latitude + ",longitude:" + longitude);
			StringEntity se = new StringEntity(j, "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}
}
