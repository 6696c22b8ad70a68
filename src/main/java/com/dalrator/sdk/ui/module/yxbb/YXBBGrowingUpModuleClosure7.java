package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.view.RefreshListView;

class YXBBGrowingUpModuleClosure7 implements RefreshListView.OnRefreshListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleClosure7(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onRefresh() {
		this.module.currentState = 1;
		this.module.getProductsOfCurrentUser(true);
	}
}
