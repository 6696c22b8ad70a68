package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.tools.UpdateUiHander;

class YXBBGoodsDetailsModuleClosure2 implements UpdateUiHander.UpdateUiListener {
	final YXBBGoodsDetailsModule module;

	YXBBGoodsDetailsModuleClosure2(YXBBGoodsDetailsModule paramYXBBGoodsDetailsModule) {
		this.module = paramYXBBGoodsDetailsModule;
	}

	public void onUpdateUi() {
		this.module.updateUiView();
	}
}
