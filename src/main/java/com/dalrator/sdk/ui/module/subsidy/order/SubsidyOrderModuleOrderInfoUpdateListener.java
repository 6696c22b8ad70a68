package com.dalrator.sdk.ui.module.subsidy.order;

import com.dalrator.sdk.tools.UpdateUiHander;

class SubsidyOrderModuleOrderInfoUpdateListener implements UpdateUiHander.UpdateUiListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleOrderInfoUpdateListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onUpdateUi() {
	}
}
