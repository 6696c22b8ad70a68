package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory.
 * The WeChat SDK is not part of this build, so the IWXAPI it makes reaches no WeChat app:
 * sendReq shares nothing and answers false.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NoWeChat();
	}

	private static class NoWeChat implements IWXAPI {
		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			Log.w("WXAPI", "WeChat is not available: request " + req.transaction + " not sent");
			return false;
		}
	}
}
