/*
 * Handles the response to releasing a product. When err is 0, the returned pid becomes the
 * module's productId and is saved, and the rating list is emptied and its adapter notified. A
 * failed request shows a submit-failed dialog, while a non-zero err, a missing field or malformed
 * JSON changes nothing.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class YXBBGrowingUpModuleReleaseProductResponseListener implements BaseTask.ResponseListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleReleaseProductResponseListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onFailed(String result) {
		new AyDialog(this.module.context).show("温馨提示", "提交失败");
	}

	public void onSuccess(String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if ((jsonObject.has("err")) && (jsonObject.getInt("err") == 0)) {
				this.module.productId = jsonObject.getInt("pid");
				this.module.saveMySelfProductId(this.module.productId);
				// clear() empties the existing showRatingsList object in place rather than
				// replacing it.
				this.module.showRatingsList.clear();
				this.module.yXBBRateAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
