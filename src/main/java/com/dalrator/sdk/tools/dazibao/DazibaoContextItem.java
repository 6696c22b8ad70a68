/*
 * Holds one pending upload: an optional local image path, the URL to post it to, and a JSON text
 * payload. DazibaoContextTools stores these items in preferences and SendLastDazibaoTask sends
 * them.
 */
package com.dalrator.sdk.tools.dazibao;

public class DazibaoContextItem {

	private String imageFilePath;

	private String uploadUrl;

	private String jsonArrayString;

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getJsonArrayString() {
		return jsonArrayString;
	}

	public void setJsonArrayString(String jsonArrayString) {
		this.jsonArrayString = jsonArrayString;
	}

}
