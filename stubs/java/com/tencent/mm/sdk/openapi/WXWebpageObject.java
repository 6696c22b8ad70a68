package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXWebpageObject:
 * a web page (its URL) to share.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
