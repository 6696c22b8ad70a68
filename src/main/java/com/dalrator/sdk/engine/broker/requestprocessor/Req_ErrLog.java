/*
 * Sends an error report as a URL-encoded form holding a fixed key and the given text under
 * "error", then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class Req_ErrLog extends Req_DefaultHeader {

	String request;

	public Req_ErrLog(String request) {
		this.request = request;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("key", "YOUR_ERRLOG_KEY"));
			parameters.add(new BasicNameValuePair("error", request));
			// Unlike the JSON builders, this body is form-encoded; with no charset given,
			// UrlEncodedFormEntity uses the HttpClient default charset rather than UTF-8.
			post.setEntity(new UrlEncodedFormEntity(parameters));
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(post, templateId);
	}

}
