/*
 * Background task that posts an order number, operation, status and optional page to the order
 * allocation endpoint and returns the server response.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Order_allocation;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunOperationOrderTask extends BaseTask{
	String orderNumber;
	String operation;
	String status;
	/**
	 * This stays -1 when the four-argument constructor is used and is passed to the request
	 * unchanged.
	 */
	int page = -1;

	public SuyunOperationOrderTask(Context context, String orderNumber,
			String operation, String status) {
		super(context);
		this.orderNumber=orderNumber;
		this.operation=operation;
		this.status=status;
	}
	
	public SuyunOperationOrderTask(Context context, String orderNumber,
			String operation, String status,int page) {
		super(context);
		this.orderNumber=orderNumber;
		this.operation=operation;
		this.status=status;
		this.page=page;
	}

	@Override
	protected AyResponse doInBackground(String... params) {

		HttpPost httpPost = new HttpPost(
				DalratorConfSetting.CR_Order_allocation);
		Req_Order_allocation request = new Req_Order_allocation(orderNumber,operation,status,page);
		// The request writes its own fields into the POST before it is sent; the second argument
		// is passed as null.
		request.processHttpParams(httpPost, null);
		AyResponse result = MousekeTools.sendRequest(httpPost, context);
		return result;
	}


}
