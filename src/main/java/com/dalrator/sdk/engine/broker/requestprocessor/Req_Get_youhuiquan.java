/*
 * Posts a "collectCoupon" operation for the given coupon ID with a count, logs the JSON, then adds
 * the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Get_youhuiquan extends Req_DefaultHeader {
	String couponId;
	/**
	 * Sent as "number"; no constructor changes it, so a new instance always asks for 1.
	 */
	int number = 1;

	public Req_Get_youhuiquan(String couponId) {
		this.couponId = couponId;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("number", number);
			obj.put("couponId", couponId);
			obj.put("operation", "collectCoupon");
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
			// A failure before this log is printed instead, and the headers are still added.
			AyLog.d("Req_Get_youhuiquan", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
