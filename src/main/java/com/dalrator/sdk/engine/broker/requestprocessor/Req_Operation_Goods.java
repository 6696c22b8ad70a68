/*
 * Sends an order operation, such as one of the four operation constants, together with the order
 * key as a JSON POST body. After the body is set, the request goes to Req_DefaultHeader.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Operation_Goods extends Req_DefaultHeader {
	
	public final static String operation_cancelOrder = "cancelOrder";
	public final static String operation_returnOrder = "returnOrder";
	public final static String operation_verifyOrder = "verifyOrder";
	public final static String operation_noticeConsignment = "noticeConsignment";
	
	String operation ;
	String orderKey;
	
	
	public Req_Operation_Goods(String orderKey, String operation) {
		this.orderKey = orderKey;
		this.operation = operation;
	}
	

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		// org.json removes a key whose value is null, so a null operation or orderKey is simply
		// missing from the body.
		JSONObject jo = new JSONObject();
		try {
			jo.put("operation", operation);
			jo.put("orderKey", orderKey);
			AyLog.d("Req_Operation_Goods", jo.toString());
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
		
	}
}
