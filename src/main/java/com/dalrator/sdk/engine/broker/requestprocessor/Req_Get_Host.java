/*
 * Sets only two fixed key headers and does not call super, so none of the default headers are
 * sent.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

public class Req_Get_Host extends Req_DefaultHeader {

	@Override
	public void processHttpParams(HttpPost httpPost, Long templateId) {
		httpPost.setHeader("Magickey", "YOUR_MAGIC_KEY");
		httpPost.addHeader("Secretkey", "YOUR_SECRET_KEY");
	}
}
