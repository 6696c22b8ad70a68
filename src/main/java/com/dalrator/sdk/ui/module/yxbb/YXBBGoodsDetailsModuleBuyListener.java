package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGoodsDetailsModuleBuyListener implements View.OnClickListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleBuyListener(YXBBGoodsDetailsModule paramYXBBGoodsDetailsModule) {
		this.module = paramYXBBGoodsDetailsModule;
	}

	public void onClick(View paramView) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.payForShopSoon();
	}
}
