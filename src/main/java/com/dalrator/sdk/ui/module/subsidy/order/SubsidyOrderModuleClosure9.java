package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class SubsidyOrderModuleClosure9 implements View.OnClickListener {

	final SubsidyOrderModule module;

	SubsidyOrderModuleClosure9(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean canClick = AvoidDoubleClick.clickAble();
		if (canClick) {
			module.showDialog();
		}
	}
}
