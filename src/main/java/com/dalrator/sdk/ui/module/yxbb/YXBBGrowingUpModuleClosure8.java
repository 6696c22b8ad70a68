package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.view.RefreshListView;

class YXBBGrowingUpModuleClosure8 implements RefreshListView.OnLoadMoreListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleClosure8(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onLoadingMore() {
		this.module.currentState = 2;
		this.module.getProductsOfCurrentUser(true);
	}
}
