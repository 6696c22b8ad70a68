/*
 * Posts the given telephone number in a JSON body, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Check_UserName extends Req_DefaultHeader {
	String tel;

	public Req_Check_UserName(String tel) {
		this.tel= tel;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			// The field tel goes out under the key "phone"; a null tel drops the key, leaving {}.
			obj.put("phone", tel);
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
