/*
 * Builds a POST whose JSON body holds the repository name given at construction, then adds the
 * shared headers through super.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Before_PdforVideo extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {
	private String repoName;

	public Req_Before_PdforVideo(String repo) {
		this.repoName = repo;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("repoName", repoName);
			// Any exception is only printed and the headers below are still added, so the POST can
			// go out with no body.
			StringEntity entity = new StringEntity(obj.toString(), HTTP.UTF_8);
			post.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.processHttpParams(post, templateId);
	}
}
