package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/** "账户充值": its value is the balance; opens the top-up screen (TopUpModule, type 100102). */
public class UserInfoFuctionTopUp extends UserInfoFuctionMain {

	public UserInfoFuctionTopUp(Context context) {
		super(context, "账户充值", "R.drawable.userinfo_fuction_topup");
	}

	@Override
	public void displayNextUi() {
		showModule(100102);
	}
}
