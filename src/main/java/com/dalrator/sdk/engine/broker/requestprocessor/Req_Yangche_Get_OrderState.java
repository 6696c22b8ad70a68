/*
 * Builds a POST body that holds just the order number as UTF-8 JSON, then lets the default header
 * step finish the request.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Yangche_Get_OrderState  extends  Req_DefaultHeader {

	String orderNumber;
	
	public Req_Yangche_Get_OrderState(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	public void processHttpParams(HttpPost request, Long lastModifiedTime) {
		JSONObject paramsJson = new JSONObject();

		try {			
			paramsJson.put("orderNumber", orderNumber);
			
			String json = paramsJson.toString();
			
			StringEntity se = new StringEntity(json, "UTF-8");
			request.setEntity(se);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is called after the try block, so headers are still applied even when building the
		// body fails.
		super.processHttpParams(request, lastModifiedTime);
	}
}
