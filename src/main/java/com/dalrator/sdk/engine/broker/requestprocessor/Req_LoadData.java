/*
 * Posts a parent ID and a height, both as JSON strings, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_LoadData extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {

	private String parentId;
	private String height;

	public Req_LoadData(String parentId, String height) {
		this.parentId = parentId;
		this.height = height;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("parentId", parentId);
			// Height is a string, so it goes out quoted, e.g. {"parentId":"p","height":"200"}; a
			// null value drops its key.
			obj.put("height", height);
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(post, templateId);
	}

}
