/*
 * Handles the next-step button once goodsInfoComplete() passes. releaseProduct() runs at once if
 * SpotLiveEngine.ayfoCloud already holds a non-empty category list. Otherwise GetGuodutuTask runs
 * first, and the same check is repeated when it succeeds.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;

class WuliushijiePostGoodsNextStepListener implements View.OnClickListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsNextStepListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble())
			return;
		if (postGoods.goodsInfoComplete()) {
			if (SpotLiveEngine.ayfoCloud != null
					&& SpotLiveEngine.ayfoCloud.categories != null
					&& SpotLiveEngine.ayfoCloud.categories.size() > 0)
				postGoods.releaseProduct();
			else {
				GetGuodutuTask getGuodutuTask = new GetGuodutuTask(
						postGoods.context);
				getGuodutuTask
						.setResponseListener(new BaseTask.ResponseListener() {

							public void onSuccess(String jsonObj) {
								// Success alone does not mean the categories were filled, so the
								// check is repeated here. If the list is still empty, nothing
								// happens.
								if (SpotLiveEngine.ayfoCloud != null
										&& SpotLiveEngine.ayfoCloud.categories != null
										&& SpotLiveEngine.ayfoCloud.categories
												.size() > 0)
									postGoods.releaseProduct();
							}

							// On failure nothing is shown and the product is not released.
							public void onFailed(String jsonObj) {
							}
						});
				getGuodutuTask.executeFirst(postGoods.taskTag);
			}
		}
	}

}
