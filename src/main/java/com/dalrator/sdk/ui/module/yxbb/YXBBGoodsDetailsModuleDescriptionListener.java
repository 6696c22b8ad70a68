/*
 * On a tap that AvoidDoubleClick allows, hands the current goods item's id and parent id to
 * MousekeTools.displayNextUi with screen code 100044, the engine's user info and the module's
 * context.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGoodsDetailsModuleDescriptionListener implements View.OnClickListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleDescriptionListener(YXBBGoodsDetailsModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		// Until the module has a current item, taps do nothing.
		if (this.module.currentItem == null)
			return;
		MousekeTools.displayNextUi(this.module.currentItem.getItemId(),
				this.module.currentItem.getParentId(),
				100044, "", null,
				SpotLiveEngine.userInfo, this.module.context);
	}
}
