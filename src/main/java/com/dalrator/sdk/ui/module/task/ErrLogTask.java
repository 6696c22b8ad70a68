/*
 * BaseTask subclass that POSTs one error text, wrapped by Req_ErrLog, to a caller-chosen URL.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_ErrLog;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

public class ErrLogTask extends BaseTask {

	public ErrLogTask(Context context) {
		super(context);
	}
	
	String err;
	private String requestUrl;

	/**
	 * Must be called before execute, since doInBackground reads both fields and builds the
	 * HttpPost from requestUrl.
	 */
	public void setRequestUrl(String requestUrl, String err) {
		this.requestUrl = requestUrl;
		this.err = err;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost request = new HttpPost(requestUrl);
		Req_ErrLog processor = new Req_ErrLog(err);
		processor.processHttpParams(request, null);

		AyResponse result = MousekeTools.sendRequest(request, context);
		return result;
	}
}
