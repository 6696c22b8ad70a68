/*
 * Row "浏览历史" that opens screen type 100100 through showModule, with the engine's stored user info.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

/** "浏览历史": opens the browse history (BrowseHistoryModule, type 100100). */
public class UserInfoFuctionBrowseHistory extends UserInfoFuctionMain {

	public UserInfoFuctionBrowseHistory(Context context) {
		super(context, "浏览历史", "R.drawable.userinfo_fuction_history");
	}

	@Override
	public void displayNextUi() {
		showModule(100100);
	}
}
