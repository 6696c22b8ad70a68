/*
 * Sends a caller-supplied JSONObject as the UTF-8 POST body, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Body_json extends Req_DefaultHeader {

	JSONObject json;

	public Req_Body_json(JSONObject json) {
		this.json = json;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		try {
			// A null object sets no body here; the headers are added either way.
			if (null != json) {
				StringEntity entity = new StringEntity(json.toString(),
						HTTP.UTF_8);
				post.setEntity(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
