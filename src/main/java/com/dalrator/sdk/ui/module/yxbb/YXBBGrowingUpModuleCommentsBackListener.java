package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGrowingUpModuleCommentsBackListener implements View.OnClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleCommentsBackListener(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onClick(View paramView) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.hideCommentsLayout();
	}
}
