/*
 * Sends no body of its own; processHttpParams only delegates to Req_DefaultHeader.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

public class Req_UpdateHtml extends Req_DefaultHeader implements HttpParamsBuilderInterface  {
	
	public Req_UpdateHtml() {
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long timeStamp) {
		super.processHttpParams(httpPost, timeStamp);
	}
}
