package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.tools.UpdateUiHandler;

class YXBBGoodsDetailsModuleUpdateUiListener implements UpdateUiHandler.UpdateUiListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleUpdateUiListener(YXBBGoodsDetailsModule paramYXBBGoodsDetailsModule) {
		this.module = paramYXBBGoodsDetailsModule;
	}

	public void onUpdateUi() {
		this.module.updateUiView();
	}
}
