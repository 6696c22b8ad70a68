package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/**
 * "我的订单": opens the order list (SubsidyOrderListModule, type 100101) in the
 * state its caller chose (SubsidyOrderListModule.currentShowState).
 */
public class UserInfoOrderFuction extends UserInfoFuctionMain {

	public UserInfoOrderFuction(Context context) {
		super(context, "我的订单", "R.drawable.userinfo_fuction_order");
	}

	@Override
	public void displayNextUi() {
		showModule(100101);
	}
}
