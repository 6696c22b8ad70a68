/*
 * Forwards taps on the buy button to the goods-details module's payForShopSoon, ignoring taps that
 * AvoidDoubleClick rejects as repeats.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGoodsDetailsModuleBuyListener implements View.OnClickListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleBuyListener(YXBBGoodsDetailsModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.payForShopSoon();
	}
}
