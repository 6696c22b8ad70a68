package com.dalrator.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the project's Alipay wrapper com.dalrator.sdk.pay.Fiap (over the Alipay SDK, which
 * cannot be had). It never takes a payment: android_pay reports "not paid" a moment later, on the
 * main thread, through AlipayListener.onFailed, or with a toast when no listener is set (a caller
 * may set the listener just after android_pay, as the real asynchronous payment allows).
 */
public class Fiap {

	public interface AlipayListener {
		void onSuccess();

		void onFailed();

		void onCancel();
	}

	private final Activity activity;
	private final String orderNumber;
	private final String subject;
	private AlipayListener alipayListener;

	public Fiap(Activity activity, String orderNumber, String subject) {
		this(activity, orderNumber, subject, false);
	}

	/**
	 * The newer order screens pass true as the fourth argument; its meaning in the real wrapper is
	 * not known from the callers and the stand-in does not use it.
	 */
	public Fiap(Activity activity, String orderNumber, String subject, boolean flag) {
		this.activity = activity;
		this.orderNumber = orderNumber;
		this.subject = subject;
	}

	public void setAlipayListener(AlipayListener alipayListener) {
		this.alipayListener = alipayListener;
	}

	/** Asks to pay amount (yuan) for the order: answered "not paid". */
	public void android_pay(double amount) {
		Log.w("Fiap", "Alipay is not available: order " + orderNumber + " (" + subject + ", " + amount
				+ ") not paid");
		new Handler(Looper.getMainLooper()).post(new NotPaid());
	}

	private class NotPaid implements Runnable {
		@Override
		public void run() {
			if (alipayListener != null) {
				alipayListener.onFailed();
			} else {
				Toast.makeText(activity, "支付宝支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
