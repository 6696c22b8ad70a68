/*
 * Builds the JSON body for order allocation requests: listing tasks, checking status, or accepting
 * or refusing an order. The constructor works out once whether the caller is the driver side, from
 * the current app and that app's own test. processHttpParams writes the body with the optional
 * fields left out when they are unset, and then calls Req_DefaultHeader.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Order_allocation extends Req_DefaultHeader {

	public final static String operation_tasks = "tasks";
	public final static String operation_checkStatus = "checkStatus";
	public final static String operation_dealStatus = "dealStatus";
	
	public final static String status_accept = "accept";
	public final static String status_refuse = "refuse";
	
	/**
	 * Passing this as page means no page field is sent.
	 */
	public final static int page_default = -1;
	
	int page = page_default;
	String orderNumber;
	String operation;
	String status;
	
	/**
	 * 标识出当前是司机端还是货运端
	 */
	String isDriver;
	
	/**
	 * 
	 * @param orderNumber
	 * @param operation
	 * @param status     ( "accept", "refuse" )
	 * @param page
	 */
	public Req_Order_allocation(String orderNumber, String operation, String status, int page) {
		super();
		this.page = page;
		this.orderNumber = orderNumber;
		this.operation = operation;
		this.status = status;
		
		// If neither app check matches, isDriver stays null, and org.json's put with a null value
		// leaves the isDriver key out of the body.
		if (CurrentApp.currentAppIsShunfengche()) {
			if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY")) {
				isDriver = "no";
			} else {
				isDriver = "yes";
			}
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			if (WuliushijieTools.isSijiOnWuliushijie()) {
				isDriver = "yes";
			} else {
				isDriver = "no";
			}
		}
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		JSONObject jo = new JSONObject();
		try {
			if(orderNumber != null)
				jo.put("orderNumber", orderNumber);
			if(this.page != page_default)
				jo.put("page", page);
			jo.put("operation", operation);
			if(status != null)
				jo.put("status", status);
			// Written even when null; in that case the key is removed rather than stored.
			jo.put("isDriver", isDriver);
			
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
		
	
	}
}
