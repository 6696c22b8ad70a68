/*
 * Posts a boolean flag as "apk_direct_download" in a JSON body, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Download_app extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {

	boolean flag;

	public Req_Download_app(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			// Written as a JSON boolean, e.g. {"apk_direct_download":true}, not as the string
			// "true".
			obj.put("apk_direct_download", flag);
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(post, templateId);
	}
}
