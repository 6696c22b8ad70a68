package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.SendMessageToWX:
 * the request that shares a message to a chat or to the moments timeline.
 */
public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
