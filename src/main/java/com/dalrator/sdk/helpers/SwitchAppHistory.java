/*
 * Holds one previously used app as four strings (id, key, name and description), filled and read
 * through paired accessors with no checks.
 */
package com.dalrator.sdk.helpers;

/** An app the user switched to before, as the server lists it. */
public class SwitchAppHistory {
	private String appId;
	/**
	 * Null until set; no accessor substitutes a default.
	 */
	private String appKey;
	private String name;
	private String description;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
