/*
 * Row "购物车" that opens screen type 100032 through showModule, with the stored user info.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/** "购物车": opens the shopping cart (type 100032). */
public class UserInfoFuctionShoppingCart extends UserInfoFuctionMain {

	public UserInfoFuctionShoppingCart(Context context) {
		super(context, "购物车", "R.drawable.userinfo_fuction_cart");
	}

	@Override
	public void displayNextUi() {
		showModule(100032);
	}
}
