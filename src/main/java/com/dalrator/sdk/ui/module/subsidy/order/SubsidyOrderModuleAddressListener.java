/*
 * Click handler that, only when AvoidDoubleClick.clickAble() returns true for this tap, asks the
 * owning SubsidyOrderModule to edit the receive address.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class SubsidyOrderModuleAddressListener implements View.OnClickListener {
	final SubsidyOrderModule module;

	SubsidyOrderModuleAddressListener(final SubsidyOrderModule subsidyorder) {
		module = subsidyorder;
	}

	public void onClick(View view) {
		boolean canClick = AvoidDoubleClick.clickAble();
		if (canClick) {
			module.editReceiveAddress();
		}
	}
}
