/*
 * Builds a phone login JSON body with whichever of phone number, SMS code and password are set,
 * and then applies the base header processing.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Tel_Login extends Req_DefaultHeader implements HttpParamsBuilderInterface{
	
	String userName ;
	String phone;
	String password;
	String smsCode;
	
	public Req_Tel_Login(String phone, String password, String smsCode) {
		this.phone = phone;
		this.password = password;
		this.smsCode = smsCode;
	}

	/**
	 * Only the phone is set, so the body carries phoneNumber alone.
	 */
	public Req_Tel_Login(String phone) {
		this.phone = phone;
	}
	
	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		JSONObject jo = new JSONObject();
		try {
			// Each field is added only when non-null, so the key set depends on which constructor
			// was used.
			if (phone != null)
				jo.put("phoneNumber", phone);
			if (smsCode != null)
				jo.put("smsCode", smsCode);
			if (password != null)
				jo.put("password", password);

			String j = jo.toString();
			StringEntity se = new StringEntity(j, "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}

}
