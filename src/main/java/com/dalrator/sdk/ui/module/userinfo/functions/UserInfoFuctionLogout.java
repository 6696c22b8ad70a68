/*
 * Row "退出登录" that calls DalratorLoginAdapter.loginOut with the row's context at once, with no
 * confirmation step.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

/** "退出登录": logs the user out. */
public class UserInfoFuctionLogout extends UserInfoFuctionMain {

	public UserInfoFuctionLogout(Context context) {
		super(context, "退出登录", "R.drawable.userinfo_fuction_logout");
	}

	@Override
	public void displayNextUi() {
		DalratorLoginAdapter.loginOut(context);
	}
}
