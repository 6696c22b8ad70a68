/*
 * Click handler that calls the owning SubsidyOrderModule's chooseInstallWay(false) to mark no
 * installation; it makes no AvoidDoubleClick check.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

class SubsidyOrderModuleNoInstallListener implements View.OnClickListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleNoInstallListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean needInstall = false;
		module.chooseInstallWay(needInstall);
	}
}
