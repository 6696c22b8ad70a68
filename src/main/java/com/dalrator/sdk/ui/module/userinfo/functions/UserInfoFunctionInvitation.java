package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/** "邀请好友": opens the contacts to invite friends (InvitationModule, type 100103). */
public class UserInfoFunctionInvitation extends UserInfoFuctionMain {

	public UserInfoFunctionInvitation(Context context) {
		super(context, "邀请好友", "R.drawable.userinfo_fuction_invitation");
	}

	@Override
	public void displayNextUi() {
		showModule(100103);
	}
}
