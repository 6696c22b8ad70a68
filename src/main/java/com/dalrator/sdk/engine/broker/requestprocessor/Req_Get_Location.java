/*
 * Builds the location query as a JSON body of the login credential, order number, user and
 * transporter IDs and the engine secret, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 获取地理位置
 */
public class Req_Get_Location extends Req_DefaultHeader{
	String transporterId;
	String userId;
	String orderNumber;
	String ssid;
	
	public Req_Get_Location(String orderNumber,String userId,String transporterId) {
		this.orderNumber=orderNumber;
		this.userId=userId;
		this.transporterId=transporterId;
	}
	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			// The "ssid" value is read from the login adapter's static credential each time the
			// request is built, so it follows the latest login.
			obj.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
			obj.put("orderNumber",orderNumber);
			obj.put("userId", userId);
			obj.put("transporterId", transporterId);
			// The same secret also goes out in the Aysecret header that super adds.
			obj.put("appkey", SpotLiveEngine.SecretKey);
			String jsonOrderDetail = obj.toString();
			StringEntity entity = new StringEntity(jsonOrderDetail, HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
