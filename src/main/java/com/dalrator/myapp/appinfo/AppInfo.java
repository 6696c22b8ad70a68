/*
 * Plain holder for an app's key, token, session id, status, channel and name, each set through a
 * setter; only key, session id and name can be read back, and status is read only through
 * isActive.
 */
package com.dalrator.myapp.appinfo;

import android.content.Context;

public class AppInfo {
	private String appKey;
	private String accessToken;
	private String sessionId;
	private String status;
	private String channel;
	private String name;

	/**
	 * True only when status is exactly "1"; setStatus must have run first.
	 */
	public boolean isActive() {
		return status.equals("1");
	}

	/**
	 * The context is unused and the version is a fixed string.
	 */
	public String getVersion(Context context) {
		return "2.2.9";
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
