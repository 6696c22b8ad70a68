/*
 * Posts a single order number in a JSON body, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Get_Order_State_foryangche extends Req_DefaultHeader {
	String orderNumber;

	public Req_Get_Order_State_foryangche(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			// A null order number drops the key, so the body becomes {}; the headers are still
			// added.
			obj.put("orderNumber", orderNumber);
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
