/*
 * Handles the product query for the current user. When products come back, the first one's id
 * becomes the module's productId, is saved, and ratings are synced with the hideDialog flag given
 * at construction. An empty list makes the module release a product instead, and failures are
 * ignored.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.List;

class YXBBGrowingUpModuleProductsResponseListener implements BaseTask.ResponseListener {
	final YXBBGrowingUpModule module;
	private final boolean hideDialog;

	YXBBGrowingUpModuleProductsResponseListener(YXBBGrowingUpModule module,
			boolean hideDialog) {
		this.module = module;
		this.hideDialog = hideDialog;
	}

	public void onFailed(String result) {
	}

	public void onSuccess(String result) {
		List products = MerchantsProduct.getMerchantsProductsFromJsonArray(result);
		int i = products.size();
		if (i > 0) {
			// Only element 0 is used when several products are returned.
			this.module.productId = ((MerchantsProduct) products.get(0))
					.getId();
			this.module.saveMySelfProductId(this.module.productId);
			this.module.syncRateS(hideDialog);
		} else {
			this.module.releaseProduct();
		}
	}
}
