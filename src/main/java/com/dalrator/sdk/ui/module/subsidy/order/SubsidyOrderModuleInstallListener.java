/*
 * Click handler that calls the owning SubsidyOrderModule's chooseInstallWay(true) to ask for
 * installation; it makes no AvoidDoubleClick check.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

class SubsidyOrderModuleInstallListener implements View.OnClickListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleInstallListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean needInstall = true;
		module.chooseInstallWay(needInstall);
	}
}
