package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI:
 * the link to the WeChat app; sendReq answers whether WeChat took the request.
 */
public interface IWXAPI {

	boolean sendReq(SendMessageToWX.Req req);
}
