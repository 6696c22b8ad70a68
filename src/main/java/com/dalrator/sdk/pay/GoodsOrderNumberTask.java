/*
 * Sends an order description to the shopping-order endpoint in the background and reports the
 * outcome to a listener. doInBackground builds an HttpPost to
 * DalratorConfSetting.CR_Shopping_Order, has Req_Get_Goods_Order fill it, and sends it with
 * MousekeTools.sendRequest. onPostExecute then picks onSuccess or onFailed by the result code. The
 * listener, and the object handed back to onSuccess, must be set before the result arrives.
 */
package com.dalrator.sdk.pay;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Goods_Order;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class GoodsOrderNumberTask extends BaseTask{
	private String orderSubmitDesc;
	PayResponseListener payResponseListener;
	Object object;
	public GoodsOrderNumberTask(Context context,String orderDesc, String orderSubmitDesc,double orderAmount) {
		super(context);
		this.orderSubmitDesc = orderSubmitDesc;
	}

	public void setObject(Object object){
		this.object = object;
	}
	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_Shopping_Order);
		new Req_Get_Goods_Order(orderSubmitDesc).processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost,context);
	}
	
	public void setPayResponseListener(PayResponseListener payResponseListener){
		this.payResponseListener = payResponseListener;
	}
	public interface PayResponseListener{
		public void onSuccess(String paymentNumber,Object object);
		public void onFailed(String msg);
	}
	

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		String content;
		// Code 0 means success: the response content goes to onSuccess with the object from
		// setObject; any other code passes the content to onFailed. With no listener set, the
		// result is dropped.
		if (result.getResultCode()==0) {
			if(payResponseListener!=null){
				content = result.getContent();
				payResponseListener.onSuccess(content,object);
			}
		} else {
			if(payResponseListener!=null){
				content = result.getContent();
				payResponseListener.onFailed(content);
			}
		}
	}

}
