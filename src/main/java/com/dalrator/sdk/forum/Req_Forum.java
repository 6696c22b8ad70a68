/*
 * Posts a forum query: the constructor's JSON becomes the UTF-8 request body, after which the
 * parent adds its default headers.
 */
package com.dalrator.sdk.forum;

import com.dalrator.sdk.engine.broker.requestprocessor.HttpParamsBuilderInterface;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/** A forum read request: the default headers and the JSON query as the body. */
public class Req_Forum extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	JSONObject json;

	public Req_Forum(JSONObject json) {
		this.json = json;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long templateId) {
		try {
			// Without JSON the request goes out with headers only; an encoding failure is printed
			// and the headers are still added.
			if (json != null) {
				httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, templateId);
	}
}
