/*
 * Asks the growing-up module to show its dialog when the attached view is tapped, skipping taps
 * that AvoidDoubleClick rejects.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGrowingUpModuleDateListener implements View.OnClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleDateListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		this.module.showDialog();
	}
}
