/*
 * Watches system-dialog close broadcasts and reports home-key presses and recent-apps requests to
 * one listener. setOnHomePressedListener must be called before startWatch, which registers the
 * receiver only when one exists; stopWatch unregisters that same receiver.
 */
package com.dalrator.sdk.ui.module.protocole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener when the user presses the home key (or holds it for the recent apps). */
public class HomeWatcher {
	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	/**
	 * Pressing home and opening recent apps both close system dialogs, so this one action covers
	 * both keys.
	 */
	private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
		receiver = new HomeReceiver();
	}

	public void startWatch() {
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reason extra tells the two keys apart; any other reason, or none, is ignored.
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				listener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				listener.onHomeLongPressed();
			}
		}
	}
}
