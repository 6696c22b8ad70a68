package com.dalrator.sdk.ui.module.subsidy.order;

import com.dalrator.sdk.tools.UpdateUiHander;

class SubsidyOrderModuleClosure3 implements UpdateUiHander.UpdateUiListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleClosure3(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onUpdateUi() {
	}
}
