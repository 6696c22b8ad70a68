/*
 * Posts the fixed body {"operation":"myCoupons"}, logs it under the coupon-collect tag, then adds
 * the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Get_youhuiquan_list extends Req_DefaultHeader{

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("operation", "myCoupons");
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
			AyLog.d("Req_Get_youhuiquan", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
