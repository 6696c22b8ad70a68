package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/** "我的优惠券": opens the coupon list (CouponListModule, type 100037). */
public class UserInfoFuctionCoupon extends UserInfoFuctionMain {

	public UserInfoFuctionCoupon(Context context) {
		super(context, "我的优惠券", "R.drawable.userinfo_fuction_coupon");
	}

	@Override
	public void displayNextUi() {
		showModule(100037);
	}
}
