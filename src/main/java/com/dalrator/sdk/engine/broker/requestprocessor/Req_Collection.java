/*
 * Posts an already serialized JSON string as the UTF-8 body, logs it, then adds the shared
 * headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class Req_Collection extends Req_DefaultHeader {

	String postJsonStr;

	public Req_Collection(String jsonStr) {
		this.postJsonStr = jsonStr;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		try {
			// A null string sets no body and skips the log; the text is passed through as-is,
			// without any check that it is valid JSON.
			if (null != postJsonStr) {
				StringEntity entity = new StringEntity(postJsonStr, HTTP.UTF_8);
				post.setEntity(entity);
				AyLog.d("Req_Collection", postJsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
