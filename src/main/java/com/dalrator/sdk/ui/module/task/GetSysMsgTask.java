/*
 * Sends a POST to DalratorConfSetting.CR_Read_Reviews carrying only Req_DefaultHeader's parameters
 * and returns the AyResponse. No result handling is added, so BaseTask's onPostExecute runs
 * unchanged.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class GetSysMsgTask extends BaseTask {

	public GetSysMsgTask(Context context) {
		super(context);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_Read_Reviews);
		new Req_DefaultHeader().processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, this.context);
	}
}
