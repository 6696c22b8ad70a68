package com.tencent.tauth;

/**
 * Stand-in for the QQ (Tencent open) SDK interface com.tencent.tauth.IUiListener:
 * the outcome of a QQ request (share, sign-in).
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
