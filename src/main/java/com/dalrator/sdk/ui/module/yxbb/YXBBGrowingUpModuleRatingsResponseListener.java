/*
 * Forwards the ratings request outcome to the growing-up module. Success passes the raw response
 * to notifySuccessResult, and failure calls notifyFailedResult without the response.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.module.task.BaseTask;

class YXBBGrowingUpModuleRatingsResponseListener implements BaseTask.ResponseListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleRatingsResponseListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onFailed(String result) {
		this.module.notifyFailedResult();
	}

	public void onSuccess(String result) {
		this.module.notifySuccessResult(result);
	}
}
