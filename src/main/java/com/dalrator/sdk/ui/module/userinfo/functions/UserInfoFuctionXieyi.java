/*
 * Row "用户协议" that shows the terms screen, type 100047, titled with the row's own name.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.ui.module.ShowHtmlModule;

/** "用户协议": shows the app's terms of use (ShowHtmlModule, type 100047). */
public class UserInfoFuctionXieyi extends UserInfoFuctionMain {

	public UserInfoFuctionXieyi(Context context) {
		super(context, "用户协议", "R.drawable.userinfo_fuction_xieyi");
	}

	@Override
	public void displayNextUi() {
		// ShowHtmlModule.htmlTitle is static, so it is set before showModule opens the screen.
		ShowHtmlModule.htmlTitle = fuctionName;
		showModule(100047);
	}
}
