/*
 * Fetches a page of orders as a BaseTask: doInBackground posts the page number to the new-orders
 * URL, and onPostExecute reports the outcome to an optional listener.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_SubsidyOrders;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyGetOrdersTask extends BaseTask {

	GetSubsidyOrderListener getSubsidyOrderListener;
	/**
	 * Stays -1 when the one-argument constructor is used, and that value is sent as is.
	 */
	int page = -1;

	public void setGetSubsidyOrderListener(
			GetSubsidyOrderListener getSubsidyOrderListener) {
		this.getSubsidyOrderListener = getSubsidyOrderListener;
	}

	public SubsidyGetOrdersTask(Context context) {
		super(context);
	}

	public SubsidyGetOrdersTask(Context context, int page) {
		super(context);
		this.page = page;
	}

	protected AyResponse doInBackground(String... paths) {
		final HttpPost httpPost = new HttpPost(
				DalratorConfSetting.CR_Get_New_Orders);
		final Req_Get_SubsidyOrders req = new Req_Get_SubsidyOrders(page);
		req.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Only a result code of 0 delivers the content through onSuccess; any other code calls
		// onFailed with no details. Without a listener neither is called.
		if (result.getResultCode() == 0) {
			if (getSubsidyOrderListener != null) {
				getSubsidyOrderListener.onSuccess(result.getContent());
			}
		} else {
			if (getSubsidyOrderListener != null) {
				getSubsidyOrderListener.onFailed();
			}
		}
	}

	public static interface GetSubsidyOrderListener {
		public abstract void onSuccess(String content);
		public abstract void onFailed();
	}
}
