/*
 * Claims one coupon by posting its id and shows a toast for the outcome. A result of ok means
 * claimed, 2 means the user may claim no more, and 3 means the coupons are gone; other values show
 * nothing.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_youhuiquan;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYouhuiquanTask extends BaseTask {

	/**
	 * True from the start of doInBackground until onPostExecute, so callers can tell whether a
	 * claim is in flight.
	 */
	private boolean isGetting = false;

	private String getSuccess = "ok";
	private final int hasGet = 2;
	private final int hasGetOver = 3;
	private String couponId;

	public GetYouhuiquanTask(String couponId, Context context) {
		super(context);
		this.couponId = couponId;
		this.context = context;
	}

	public boolean isGetting() {
		return isGetting;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		isGetting = true;
		HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_Get_YOUhuiquan_URL);
		new Req_Get_youhuiquan(couponId).processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, this.context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		isGetting = false;
		// Non-zero result codes show no toast at all.
		if (result.getResultCode() == 0) {
			String content = result.getContent();
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.getString("result").equals(getSuccess)) {
					MousekeTools.showToast("获取优惠券成功", context);
				}else{
					// A result that is neither ok nor an integer makes getInt throw JSONException,
					// which is caught and only printed.
					switch (jsonObject.getInt("result")) {
					case hasGet:
						MousekeTools.showToast("您不能再领取优惠券了", context);
						break;
					case hasGetOver:
						MousekeTools.showToast("优惠券已经被领完", context);
						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
