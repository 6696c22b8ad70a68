/*
 * Update-UI listener bound to a SubsidyOrderModule; its onUpdateUi body is empty, so an update
 * callback changes nothing.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import com.dalrator.sdk.tools.UpdateUiHandler;

class SubsidyOrderModuleOrderInfoUpdateListener implements UpdateUiHandler.UpdateUiListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleOrderInfoUpdateListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onUpdateUi() {
	}
}
