package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

class SubsidyOrderModuleClosure7 implements View.OnClickListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleClosure7(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean needInstall = true;
		module.chooseInstallWay(needInstall);
	}
}
