package com.dalrator.sdk.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the project's UnionPay wrapper com.dalrator.sdk.pay.PluginPay (over the UnionPay
 * payment plugin, which cannot be had). It never takes a payment: pay() shows that the order was
 * not paid.
 */
public class PluginPay {

	private final Activity activity;
	private final String tradeNo;

	public PluginPay(Activity activity, String tradeNo) {
		this.activity = activity;
		this.tradeNo = tradeNo;
	}

	public void pay() {
		Log.w("PluginPay", "UnionPay is not available: trade " + tradeNo + " not paid");
		Toast.makeText(activity, "银联支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
	}
}
