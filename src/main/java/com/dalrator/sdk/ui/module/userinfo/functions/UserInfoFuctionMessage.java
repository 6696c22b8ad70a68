package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;

/** "意见反馈": opens the message form (SpotliveMessageModuleNew, type 10) as a feedback form. */
public class UserInfoFuctionMessage extends UserInfoFuctionMain {

	public UserInfoFuctionMessage(Context context) {
		super(context, "意见反馈", "R.drawable.userinfo_fuction_message");
	}

	@Override
	public void displayNextUi() {
		UserInfo_weidao.msgFromWeidao = true;
		showModule(10);
	}
}
