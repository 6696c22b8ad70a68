/*
 * Row "我的收藏" that sets the static flag UserInfo_weidao.favoriteFromWeidao and then starts
 * DalratorFavorites from the row's context.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.stage.DalratorFavorites;

/** "我的收藏": opens the favorites tabs, with the goods tab. */
public class UserInfoFuctionMyFavorite extends UserInfoFuctionMain {

	public UserInfoFuctionMyFavorite(Context context) {
		super(context, "我的收藏", "R.drawable.userinfo_fuction_favorite");
	}

	@Override
	public void displayNextUi() {
		// The flag is set before the activity starts. The intent itself carries no extras.
		UserInfo_weidao.favoriteFromWeidao = true;
		Intent intent = new Intent();
		intent.setClass(context, DalratorFavorites.class);
		context.startActivity(intent);
	}
}
