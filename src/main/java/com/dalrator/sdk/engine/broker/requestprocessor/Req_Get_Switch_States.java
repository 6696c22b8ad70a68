/*
 * Sends no body; the override only delegates to the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

public class Req_Get_Switch_States extends Req_DefaultHeader {

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		super.processHttpParams(post, templateId);
	}

}
