/*
 * Posts a caller-built order string verbatim as the UTF-8 body after logging it, then adds the
 * shared headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class Req_Make_product_Order extends Req_DefaultHeader {
	String entity;

	public Req_Make_product_Order(String entity) {
		this.entity = entity;
	}

	@Override
	public void processHttpParams(HttpPost post, Long templateId) {
		try {
			AyLog.d("order", "order-->" + entity);
			// A null string makes StringEntity throw; that is printed and the headers are still
			// added with no body.
			StringEntity stringEntity = new StringEntity(entity, HTTP.UTF_8);
			post.setEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(post, templateId);
	}

}
