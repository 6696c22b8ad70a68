package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;

/**
 * "我的订单": opens the order list. The apps whose orders are confirmed in
 * SubsidyOrderModule (car care, Meimei: type 100033) see them in SubsidyOrderListModule
 * (type 100101), in the state its caller chose (SubsidyOrderListModule.currentShowState);
 * the other shops see their shop orders in UserOrderListModule (type 100030).
 */
public class UserInfoOrderFuction extends UserInfoFuctionMain {

	public UserInfoOrderFuction(Context context) {
		super(context, "我的订单", "R.drawable.userinfo_fuction_order");
	}

	@Override
	public void displayNextUi() {
		showModule(CurrentApp.currentAppIsYangche() || CurrentApp.currentAppIsMeimei() ? 100101 : 100030);
	}
}
