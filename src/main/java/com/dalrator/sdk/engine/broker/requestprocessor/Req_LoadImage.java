/*
 * Posts an item ID and height as JSON, then adds the shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_LoadImage extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {

	private String itemId;
	private String height;

	public Req_LoadImage(String itemId, String height) {
		this.itemId = itemId;
		this.height = height;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			// The key is "item_id" although the field is itemId; null values are left out of the
			// body.
			obj.put("item_id", itemId);
			obj.put("height", height);
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(post, templateId);
	}

}
