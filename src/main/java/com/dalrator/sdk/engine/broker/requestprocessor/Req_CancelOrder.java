/*
 * Builds a JSON body with operation "cancelOrder" and the given order key, then adds the shared
 * headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_CancelOrder extends Req_DefaultHeader {
	String orderKey;

	public Req_CancelOrder(String orderKey) {
		this.orderKey = orderKey;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("operation", "cancelOrder");
			obj.put("orderKey", orderKey);
			// For key K1 the body is {"operation":"cancelOrder","orderKey":"K1"}; with org.json a
			// null key value removes the entry instead of sending null.
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
