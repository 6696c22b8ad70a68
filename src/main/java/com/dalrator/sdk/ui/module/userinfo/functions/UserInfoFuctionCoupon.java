package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;

/** "我的优惠券": opens all the user's coupons (UserInfoCouponListModule, type 100069); a coupon opens its details. */
public class UserInfoFuctionCoupon extends UserInfoFuctionMain {

	public UserInfoFuctionCoupon(Context context) {
		super(context, "我的优惠券", "R.drawable.userinfo_fuction_coupon");
	}

	@Override
	public void displayNextUi() {
		UserInfoCouponListModule.showAllCouponItem = true;
		showModule(100069);
	}
}
