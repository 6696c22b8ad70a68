/*
 * Posts an order-list request to DalratorConfSetting.CR_Shopping_Order, with parameters from
 * Req_GetOrderList, and returns the AyResponse.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_GetOrderList;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class GetOrderListTask extends BaseTask {

	public GetOrderListTask(Context context) {
		super(context);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_Shopping_Order);
		new Req_GetOrderList().processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, this.context);
	}
	
	/**
	 * Adds nothing to BaseTask's handling; the reply is not parsed or stored here.
	 */
	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
	}
}
