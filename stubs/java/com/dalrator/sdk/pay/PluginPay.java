package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Stand-in for the project's UnionPay wrapper com.dalrator.sdk.pay.PluginPay (over the UnionPay
 * payment plugin, which cannot be had). It never takes a payment: as the plugin's screen does when
 * it closes, pay() hands the activity the result extra "pay_result" = "fail", which the app's own
 * UIViewAcitivity.onActivityResult shows ("支付失败！").
 */
public class PluginPay {

	/** The request code of the plugin's screen: none of the app's own (0 to 13). */
	static final int PLUGIN_REQUEST = 100;

	private final Activity activity;
	private final String tradeNo;

	public PluginPay(Activity activity, String tradeNo) {
		this.activity = activity;
		this.tradeNo = tradeNo;
	}

	public void pay() {
		Log.w("PluginPay", "UnionPay is not available: trade " + tradeNo + " not paid");
		new Handler(Looper.getMainLooper()).post(new NotPaid());
	}

	private class NotPaid implements Runnable {
		@Override
		public void run() {
			Intent result = new Intent().putExtra("pay_result", "fail");
			try {
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(activity, PLUGIN_REQUEST, Activity.RESULT_OK, result);
			} catch (Exception e) {
				Log.w("PluginPay", "no result delivered: " + e);
			}
		}
	}
}
