/*
 * Keeps a UserInfo from construction, and its HttpURLConnection overload forwards the connection
 * and time to the default header step unchanged.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.helpers.UserInfo;

import java.net.HttpURLConnection;

public class Req_edit_userinfo extends Req_DefaultHeader {
	UserInfo userInfo;

	public Req_edit_userinfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void processHttpParams(HttpURLConnection connection, Long lastModifiedTime){
		super.processHttpParams(connection, lastModifiedTime);
	}

}
