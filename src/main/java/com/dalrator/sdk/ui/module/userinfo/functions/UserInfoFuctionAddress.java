package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.pay.EditOrderAddressModule;

/** "收货地址": opens the address editor (type 100034) to add an address. */
public class UserInfoFuctionAddress extends UserInfoFuctionMain {

	public UserInfoFuctionAddress(Context context) {
		super(context, "收货地址", "R.drawable.userinfo_fuction_address");
	}

	@Override
	public void displayNextUi() {
		EditOrderAddressModule.address_operation = EditOrderAddressModule.address_add;
		showModule(100034);
	}
}
