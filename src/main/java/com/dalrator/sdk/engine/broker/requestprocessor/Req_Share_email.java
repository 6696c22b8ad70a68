/*
 * Posts an already-built email JSON string unchanged as the UTF-8 body, and then applies
 * Req_DefaultHeader.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Req_Share_email extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	
	String emailJson ;
	
	public Req_Share_email(String emailJson) {
		this.emailJson = emailJson;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		try {
			// The string is not parsed or checked, so the caller must supply the complete body.
			StringEntity se = new StringEntity(emailJson, "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
	}

	
}
