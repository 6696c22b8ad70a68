/*
 * Sends the module's rating through rateProduct when the submit button is tapped, skipping taps
 * that AvoidDoubleClick rejects.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGrowingUpModuleSubmitListener implements View.OnClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleSubmitListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.rateProduct();
	}
}
