package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Asks CR_Shopping_Order for the shop orders of the user: {"operation":"orderList"}.
 * The answer is a JSON array of orders (ShopOrder.getShopOrdersFromJsonResult).
 */
public class Req_GetOrderList extends Req_DefaultHeader {

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("operation", "orderList");
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}
}
