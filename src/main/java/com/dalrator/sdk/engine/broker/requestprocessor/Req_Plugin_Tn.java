/*
 * Posts an operation and an order number as a JSON body for a Tn waybill query, and then applies
 * the base header processing.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * [Description]:Tn运单查询
 */
public class Req_Plugin_Tn extends Req_DefaultHeader{

	private String operation;
	private String orderNumber;
	
	
	public Req_Plugin_Tn(String operation, String orderNumber) {
		super();
		this.operation = operation;
		this.orderNumber = orderNumber;
	}


	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		// Both fields are put without null checks; org.json drops a key whose value is null.
		JSONObject jo = new JSONObject();
		try {
			jo.put("operation", operation);
			jo.put("orderNumber", orderNumber);
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}
}
