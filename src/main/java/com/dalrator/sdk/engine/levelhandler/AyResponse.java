package com.dalrator.sdk.engine.levelhandler;

/** A server answer: resultCode 0 is success, content is the body (or the cause of the failure). */
public class AyResponse {
	private int resultCode;
	private String content;

	public AyResponse(int resultCode, String content) {
		this.resultCode = resultCode;
		this.content = content;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getContent() {
		return content;
	}

	/** True when the body is the given text, e.g. DalratorConfSetting.NULL_result. */
	public boolean equals(String text) {
		return content == null ? text == null : content.equals(text);
	}
}
