/*
 * Posts a payer and an order number in a small JSON body, then adds the shared headers through
 * super.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 订单支付支付接口--谁支付的那个订单
 */
public class Req_Cash_Notify extends Req_DefaultHeader {

	String who;
	/**
	 * Sent under the JSON key "order", not "orderNumber".
	 */
	String orderNumber;

	public Req_Cash_Notify(String who,String orderNumber) {
		this.who=who;
		this.orderNumber = orderNumber;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("who", who);
			obj.put("order", orderNumber);
			// For who "u1" and order "N7" the body is {"who":"u1","order":"N7"}; a failure is
			// printed and the headers still follow.
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(post, templateId);
	}

}
