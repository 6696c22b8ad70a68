/*
 * Toggles the favourite state of the goods shown in the details module. Logged-out users are sent
 * to LoginUiActivity instead. Otherwise the module's isFavoriteRequesting flag blocks further
 * taps, and a delete or add request goes to FavoriteTools with the module passed along.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

class YXBBGoodsDetailsModuleFavoriteListener implements View.OnClickListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleFavoriteListener(YXBBGoodsDetailsModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		if (!DalratorLoginAdapter.hasLogin()) {
			Intent intent = new Intent();
			LoginUiActivity.loginFromClickBtn = true;
			intent.setClass(this.module.context, LoginUiActivity.class);
			this.module.context.startActivity(intent);
			return;
		}
		if (this.module.isFavoriteRequesting)
			return;
		// Set before either request is sent. This listener never clears the flag, so taps stay
		// blocked until something else resets it.
		this.module.isFavoriteRequesting = true;
		if (this.module.currentShopHasBeFavorite) {
			FavoriteTools.sendFavoriteDeleteRequest(
					FavoriteTools.getFavoriteItemFromItemId(this.module.transaction
							.getTransactionId()), this.module.context,
					this.module, "goods");
			// The local flag flips at once, before the delete request returns.
			this.module.currentShopHasBeFavorite = false;
			return;
		}
		// The item built from the transaction id is kept on the module as well as sent in the add
		// request with code 100012.
		this.module.item = FavoriteTools.getItemFromItemId(this.module.transaction
				.getTransactionId());
		FavoriteTools.sendFavoriteAddRequest(this.module.item,
				this.module.context, 100012, this.module, "goods");
	}
}
