/*
 * Posts an order number to the order-state endpoint in the background, then reports the response
 * content or a failure to an optional listener.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Yangche_Get_OrderState;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SubsidyGetOrderStateTask extends BaseTask {

	String orderNumber;
	/**
	 * Optional; when null, the response is dropped after the base class handles it.
	 */
	GetOrderStateListener getOrderStateListener;
	
	public void setGetOrderStateListener(
			GetOrderStateListener getOrderStateListener) {
		this.getOrderStateListener = getOrderStateListener;
	}

	public SubsidyGetOrderStateTask(Context context, String orderNumber) {
		super(context);
		this.orderNumber = orderNumber;
	}

	/**
	 * The paths arguments are ignored; the request is built only from orderNumber.
	 */
	protected AyResponse doInBackground(String... paths) {
		final HttpPost httpPost = new HttpPost(
				DalratorConfSetting.CR_yangche_Order_state);
		final Req_Yangche_Get_OrderState req = new Req_Yangche_Get_OrderState(orderNumber);
		// Fills the POST with the request's parameters before it is sent, passing null as the
		// second argument.
		req.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (getOrderStateListener != null) {
			// Only a result code of exactly 0 counts as success; any other code, such as 1 or -1,
			// calls onFailed without the content.
			if (result.getResultCode() == 0) {
				getOrderStateListener.onSuccess(result.getContent());
			} else {
				getOrderStateListener.onFailed();
			}
		}
	}

	/**
	 * onFailed carries no details, so callers cannot tell the error codes apart.
	 */
	public static interface GetOrderStateListener {
		public abstract void onSuccess(String content);
		public abstract void onFailed();
	}
}
