/*
 * Builds the JSON body of a POST that asks for one page of a user list, chosen by the operation
 * string. The body is sent as a UTF-8 entity and logged, then the default header step finishes the
 * request.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_UserInfo_all extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {

	public static final String OPERATION_favorite = "favorite";
	public static final String OPERATION_follower = "follower";
	public static final String OPERATION_following = "following";
	public static final String OPERATION_switch = "switch";
	String operation;
	int page;
	int size;

	/**
	 * Arguments come in the order size then page, which is the reverse of the field order.
	 */
	public Req_UserInfo_all(String operation, int size, int page) {
		this.operation = operation;
		this.page = page;
		this.size = size;
	}

	public void processHttpParams(HttpPost request, Long lastModifiedTime) {

		JSONObject paramsJson = new JSONObject();

		try {
			paramsJson.put("operation", operation);

			// A size of 0 leaves the key out, so (follower, 0, 2) sends only the operation and
			// page 2.
			if (size != 0)
				paramsJson.put("size", (int) size);

			paramsJson.put("page", (int) page);

			StringEntity se = new StringEntity(paramsJson.toString(), "UTF-8");
			request.setEntity(se);
			AyLog.d("Req_UserInfo_all", paramsJson.toString());

		} catch (Exception e) {
			AyLog.d("Req_UserInfo_all", "exception:" + e.getMessage());
			e.printStackTrace();
		}

		// This is called after the try block, so headers are still applied even when building the
		// body threw.
		super.processHttpParams(request, lastModifiedTime);
	}

}
