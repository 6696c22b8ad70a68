/*
 * Receives the upload result when posting goods. A response without an error opens screen 100060
 * with the current user info through displayNextUi. Both an error response and a failed upload
 * show the same failure message.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijiePostGoodsUploadListener implements UploadFilesAndMapTask.SubsidyUploadListener {

	final WuliushijiePostGoods postGoods;

	WuliushijiePostGoodsUploadListener(WuliushijiePostGoods postGoods) {
		this.postGoods = postGoods;
	}

	public void onSuccess(String jsonContent) {
		// A successful transfer can still carry an error in its content, so the content is checked
		// with AyResponseTool.hasError before moving on.
		if (!AyResponseTool.hasError(jsonContent)) {
			MousekeTools.displayNextUi(null, null, 100060, "",
					null, SpotLiveEngine.userInfo, postGoods.context);
		} else {
			AyDialog.showSimpleMsg(postGoods.context, "提交失败");
		}
	}

	public void onFailed() {
		AyDialog.showSimpleMsg(postGoods.context, "提交失败");
	}
}
