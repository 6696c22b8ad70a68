/*
 * Sends no body of its own; processHttpParams only passes the request and time on to the default
 * header step.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

public class Req_UserInformation extends Req_DefaultHeader implements HttpParamsBuilderInterface {


	public void processHttpParams(HttpPost request, Long lastModifiedTime) {
		super.processHttpParams(request, lastModifiedTime);
	}

	
}
