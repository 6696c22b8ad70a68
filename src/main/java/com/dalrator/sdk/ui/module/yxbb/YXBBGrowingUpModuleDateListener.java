package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGrowingUpModuleDateListener implements View.OnClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleDateListener(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onClick(View paramView) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.showDialog();
	}
}
