package com.tencent.tauth;

/**
 * Stand-in for the QQ (Tencent open) SDK class com.tencent.tauth.UiError: why a QQ request failed.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
