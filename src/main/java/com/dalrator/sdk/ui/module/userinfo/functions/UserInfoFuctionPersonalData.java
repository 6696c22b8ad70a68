package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/** "个人资料": opens the baby profile editor (EditYXBBUserInfo, type 100095). */
public class UserInfoFuctionPersonalData extends UserInfoFuctionMain {

	public UserInfoFuctionPersonalData(Context context) {
		// The icon is passed as a resource name string, not an R constant.
		super(context, "个人资料", "R.drawable.userinfo_fuction_personal");
	}

	@Override
	public void displayNextUi() {
		showModule(100095);
	}
}
