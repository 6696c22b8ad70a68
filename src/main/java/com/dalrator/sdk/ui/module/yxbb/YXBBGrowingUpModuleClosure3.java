package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGrowingUpModuleClosure3 implements View.OnClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleClosure3(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onClick(View paramView) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.rateProduct();
	}
}
