package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXMediaMessage:
 * a message to share (title, description, thumbnail JPEG bytes) around a shared object.
 */
public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
