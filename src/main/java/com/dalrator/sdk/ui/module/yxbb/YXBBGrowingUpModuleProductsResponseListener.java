package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.List;

class YXBBGrowingUpModuleProductsResponseListener implements BaseTask.ResponseListener {
	final YXBBGrowingUpModule module;
	private final boolean hideDialog;

	YXBBGrowingUpModuleProductsResponseListener(YXBBGrowingUpModule paramYXBBGrowingUpModule,
			boolean paramBoolean) {
		this.module = paramYXBBGrowingUpModule;
		this.hideDialog = paramBoolean;
	}

	public void onFailed(String paramString) {
	}

	public void onSuccess(String paramString) {
		List localList = MerchantsProduct.getMerchantsProductsFromJsonArray(paramString);
		int i = localList.size();
		if (i > 0) {
			this.module.productId = ((MerchantsProduct) localList.get(0))
					.getId();
			this.module.saveMySelfProductId(this.module.productId);
			this.module.syncRateS(hideDialog);
		} else {
			this.module.releaseProduct();
		}
	}
}
