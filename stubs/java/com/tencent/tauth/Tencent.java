package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ (Tencent open) SDK class com.tencent.tauth.Tencent.
 * The QQ SDK is not part of this build: a share to QQ or Qzone shares nothing and reports
 * listener.onError at once.
 */
public class Tencent {

	/** The error code the stand-in reports: QQ is not available. */
	private static final int ERROR_NOT_AVAILABLE = -1;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ is not available: nothing shared"));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(ERROR_NOT_AVAILABLE, "Qzone is not available: nothing shared"));
	}
}
