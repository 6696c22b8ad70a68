package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

class SubsidyOrderModuleClosure8 implements View.OnClickListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleClosure8(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean needInstall = false;
		module.chooseInstallWay(needInstall);
	}
}
