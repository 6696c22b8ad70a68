/*
 * Runs the one HttpPost given at construction through MousekeTools.sendRequest as the task's
 * background step and returns the resulting AyResponse.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class CollectionTask extends BaseTask {
	HttpPost httpPost;
	public CollectionTask(Context context,HttpPost httpPost) {
		super(context);
		this.httpPost=httpPost;
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		// The string arguments are ignored, so each execution sends the same post.
		return MousekeTools.sendRequest(httpPost, context);
	}

}
