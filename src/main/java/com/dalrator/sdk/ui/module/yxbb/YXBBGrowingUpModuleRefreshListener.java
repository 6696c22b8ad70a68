/*
 * On pull-to-refresh, sets the module's currentState to 1 (load-more uses 2) and requests the
 * current user's products again, passing true.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.view.RefreshListView;

class YXBBGrowingUpModuleRefreshListener implements RefreshListView.OnRefreshListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleRefreshListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onRefresh() {
		this.module.currentState = 1;
		this.module.getProductsOfCurrentUser(true);
	}
}
