package com.dalrator.sdk.share;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Shares a goods page: the app's share sheet (SpotLiveEngine.startShareActivity),
 * the same sheet every other screen opens.
 */
public class ShareAction {

	public void openShare(NormalInfor infor, Context context) {
		SpotLiveEngine.startShareActivity(context, null, null);
	}
}
