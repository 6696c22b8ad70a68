/*
 * Overrides only the HttpURLConnection form of processHttpParams, setting the method to POST
 * before the base class runs.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class Req_Post_File_toDb extends Req_DefaultHeader implements HttpParamsBuilderInterface  {
	public Req_Post_File_toDb() {
		
	}

	@Override
	public void processHttpParams(HttpURLConnection httpUrlConnection, Long timeStamp) {
		try {
			httpUrlConnection.setRequestMethod("POST");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpUrlConnection, timeStamp);
	}
}
