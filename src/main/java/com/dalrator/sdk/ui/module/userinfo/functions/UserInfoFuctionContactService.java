package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;

/** "联系客服": its value is the service phone number, which it dials. */
public class UserInfoFuctionContactService extends UserInfoFuctionMain {

	public UserInfoFuctionContactService(Context context) {
		super(context, "联系客服", "R.drawable.userinfo_fuction_service");
	}

	@Override
	public void displayNextUi() {
		String tel = getValue();
		if (tel != null && !tel.equals("")) {
			DalratorConfSetting.call(tel, context);
		}
	}
}
