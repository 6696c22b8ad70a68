/*
 * On a load-more gesture of the refresh list, sets the module's currentState to 2 and requests the
 * current user's products again, passing true.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.view.RefreshListView;

class YXBBGrowingUpModuleLoadMoreListener implements RefreshListView.OnLoadMoreListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleLoadMoreListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onLoadingMore() {
		this.module.currentState = 2;
		this.module.getProductsOfCurrentUser(true);
	}
}
