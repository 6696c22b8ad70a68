/*
 * On a tap that AvoidDoubleClick allows, opens screen code 100095 through
 * MousekeTools.displayNextUi. No item or parent id is passed, only the engine's user info and the
 * module's context.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGrowingUpModuleEditBabyInfoListener implements View.OnClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleEditBabyInfoListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		MousekeTools.displayNextUi(null, null, 100095, "",
				null, SpotLiveEngine.userInfo, this.module.context);
	}
}
