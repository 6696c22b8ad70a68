/*
 * Posts a caller-supplied string as the UTF-8 body without changing it, and then applies the base
 * header processing.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Req_SuyunSubmit extends Req_DefaultHeader {

	
	String submitStr ;
	public Req_SuyunSubmit(String submitStr) {
		super();
		this.submitStr = submitStr;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		
		try {
			// If the entity cannot be built, the error is printed and the request goes on without
			// a body.
			StringEntity se = new StringEntity(submitStr, "UTF-8");
			httpPost.setEntity(se);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, timeStamp);
		
	}

}
