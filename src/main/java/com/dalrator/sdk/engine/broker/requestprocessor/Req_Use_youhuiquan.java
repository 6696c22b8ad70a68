/*
 * Sends a coupon key with the fixed operation "useCoupon" as a JSON POST body, and then applies
 * the base header processing.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Use_youhuiquan extends Req_DefaultHeader {

	String couponKey;
	public Req_Use_youhuiquan(String couponKey) {
		this.couponKey = couponKey;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		JSONObject jo = new JSONObject();
		try {
			// A null couponKey is dropped by org.json, leaving only the operation field.
			jo.put("couponKey", couponKey);
			jo.put("operation", "useCoupon");
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}
}
