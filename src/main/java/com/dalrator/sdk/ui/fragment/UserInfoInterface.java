/*
 * Callback that receives a request's raw string result; both fragments here parse it and refresh
 * their list adapter.
 */
package com.dalrator.sdk.ui.fragment;

public interface UserInfoInterface {
	public void updateAdapter(String result);

}
