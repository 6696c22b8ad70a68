/*
 * BaseTask subclass that POSTs a cash notification for one order to the CR_Cash_Notify URL, with
 * Req_Cash_Notify filling the request parameters from the who value and order number.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Cash_Notify;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class CashNotifyTask extends BaseTask {

	String orderNumber;
	String who;

	public final static String buyer = "buyer";
	public final static String assignee = "assignee";

	/**
	 * Arguments passed to execute are ignored; the request is built only from these constructor
	 * values.
	 */
	public CashNotifyTask(Context context, String who, String orderNumber) {
		super(context);
		this.who = who;
		this.orderNumber = orderNumber;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		String requestUrl = DalratorConfSetting.CR_Cash_Notify;
		HttpPost request = new HttpPost(requestUrl);
		Req_Cash_Notify processor = new Req_Cash_Notify(who, orderNumber);
		processor.processHttpParams(request, null);

		AyResponse result = MousekeTools.sendRequest(request, context);
		return result;
	}

}
