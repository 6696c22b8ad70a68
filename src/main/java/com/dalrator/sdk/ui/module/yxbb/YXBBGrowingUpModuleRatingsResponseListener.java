package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.module.task.BaseTask;

class YXBBGrowingUpModuleRatingsResponseListener implements BaseTask.ResponseListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleRatingsResponseListener(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onFailed(String paramString) {
		this.module.notifyFailedResult();
	}

	public void onSuccess(String paramString) {
		this.module.notifySuccessResult(paramString);
	}
}
