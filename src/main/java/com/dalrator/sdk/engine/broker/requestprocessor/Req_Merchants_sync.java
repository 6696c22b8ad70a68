/*
 * Builds the JSON body of a merchant data sync POST, keyed by an operation code, and then hands
 * the request to Req_DefaultHeader. The two constructors differ only in whether they take a page
 * or an offsetId; the other one keeps its -1 default. On each call, processHttpParams reads the
 * last known location and stamps modifdatetime with the current time in seconds. It also leaves
 * out paging values that are unset or zero.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Merchants_sync extends Req_DefaultHeader implements HttpParamsBuilderInterface{

	public final static int offsetId_default = -1;
	public final static int operation_getMerchantData = 4; // 获取指定商户关联的数据
	public final static int operation_getCategorysNames = 5; // 获取所有分类信息
	public final static int operation_getCategoryData = 6; // 获取指定分类关联的商户数据
	public final static int operation_getProductData = 7; 

	int operation;
	/**
	 * Whatever value this holds is replaced in every processHttpParams call.
	 */
	String modifdatetime = "0";
	String latitude;
	String longitude;
	int offsetId = offsetId_default; // 指定分页偏移量
	String parentId;
	String filter;
	
	int page = -1;
	
	public Req_Merchants_sync(int operation, int page, String parentId, String filter) {
		this.operation = operation;
		this.parentId = parentId;
		// For the category names operation, the caller's parentId is replaced by a fixed value.
		if (this.operation == operation_getCategorysNames) {
			this.parentId = "12345";
		}
		this.filter = filter;
		this.page = page;
	}

	public Req_Merchants_sync(int operation, String parentId, String filter, int offsetId) {
		this.operation = operation;
		this.parentId = parentId;
		if (this.operation == operation_getCategorysNames) {
			this.parentId = "12345";
		}
		this.filter = filter;
		this.offsetId = offsetId;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		
		this.latitude = SpotLiveEngine.instance.readLastKnownLocation().getLatitude();
		this.longitude  = SpotLiveEngine.instance.readLastKnownLocation().getLongitude();
		
		JSONObject jo = new JSONObject();
		try {
			// Product data requests leave out the coordinates, even though the location is still
			// read above.
			if(operation != operation_getProductData) {
				jo.put("latitude", latitude);
				jo.put("longitude", longitude);
			}
			jo.put("operation", operation);
			
			if (parentId != null)
				jo.put("parentId", parentId);

			// Whole seconds, for example 12,345,678 ms becomes 12345.
			long day = System.currentTimeMillis() / 1000;
			modifdatetime = day + "";
			
			jo.put("modifdatetime", modifdatetime);
			
			if (filter != null)
				jo.put("filter", filter);

			// Both -1 and 0 are left out, so an offset of 0 sends no offsetId field.
			if (offsetId != -1 && offsetId != 0)
				jo.put("offsetId", offsetId);

			// Page follows the same rule; the offsetId constructor leaves page at -1, so it sends
			// none.
			if (page != -1 && page != 0)
				jo.put("page", page);
			
			String j = jo.toString();
			AyLog.d("Req_Merchants_sync", j);
			StringEntity se = new StringEntity(j, "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
		
	}

	
}
