package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.ui.module.suyun.CommonUsedRoutesActivity;

/** "常用路线": opens the list of common routes, to look at and edit them. */
public class UserInfoFuctionRoutes extends UserInfoFuctionMain {

	public UserInfoFuctionRoutes(Context context) {
		super(context, "常用路线", "R.drawable.userinfo_fuction_routes");
	}

	@Override
	public void displayNextUi() {
		Intent intent = new Intent();
		intent.putExtra("showInUserInfoKey", true);
		intent.setClass(context, CommonUsedRoutesActivity.class);
		context.startActivity(intent);
	}
}
