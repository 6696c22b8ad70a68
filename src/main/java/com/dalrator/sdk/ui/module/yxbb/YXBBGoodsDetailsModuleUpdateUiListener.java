/*
 * Bridges UpdateUiHandler's callback to the goods-details module, so each onUpdateUi call runs the
 * module's updateUiView again.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.tools.UpdateUiHandler;

class YXBBGoodsDetailsModuleUpdateUiListener implements UpdateUiHandler.UpdateUiListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleUpdateUiListener(YXBBGoodsDetailsModule module) {
		this.module = module;
	}

	public void onUpdateUi() {
		this.module.updateUiView();
	}
}
