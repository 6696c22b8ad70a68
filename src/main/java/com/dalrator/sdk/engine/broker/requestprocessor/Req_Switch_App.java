/*
 * Sends a switching flag, the previous app id and a fixed device type as a JSON POST body, and
 * then applies Req_DefaultHeader.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Switch_App extends Req_DefaultHeader implements HttpParamsBuilderInterface{

	boolean flag ;
	String appId;
	public Req_Switch_App(boolean flag, String appId) {
		this.flag = flag;
		this.appId = appId;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		JSONObject jo = new JSONObject();
		try {
			// The flag is written as a JSON boolean, while deviceType is written as the string
			// "1".
			jo.put("switching", flag);
			jo.put("oldAppId", appId);
			jo.put("deviceType", "1");
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
			AyLog.d("Switching", jo.toString());
		} catch (Exception e) {
			// The failure is logged as well as printed, and the base processing still runs
			// afterwards.
			AyLog.d("Req_Switch_App", "exception:" + e.getMessage());
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}
}
