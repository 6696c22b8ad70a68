/*
 * On taps that AvoidDoubleClick allows, starts the share activity for the current goods item,
 * passing its item id and parent id as strings.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class YXBBGoodsDetailsModuleShareListener implements View.OnClickListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleShareListener(YXBBGoodsDetailsModule module) {
		this.module = module;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		// Without a transaction on the module, the tap does nothing.
		if (this.module.transaction != null) {
			SpotLiveEngine.startShareActivity(
					this.module.context,
					"" + this.module.currentItem.getItemId(),
					"" + this.module.currentItem.getParentId());
			return;
		}
	}
}
