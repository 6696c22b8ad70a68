/*
 * Callback contract that hands the caller the raw string result of a user-info request through
 * afterGetUserInfo.
 */
package com.dalrator.sdk.ui.fragment;

public interface GetUserInfoInterface {
	public void afterGetUserInfo(String result);

}
