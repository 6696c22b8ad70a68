package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGoodsDetailsModuleClosure6 implements View.OnClickListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleClosure6(YXBBGoodsDetailsModule paramYXBBGoodsDetailsModule) {
		this.module = paramYXBBGoodsDetailsModule;
	}

	public void onClick(View paramView) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.payForShopSoon();
	}
}
