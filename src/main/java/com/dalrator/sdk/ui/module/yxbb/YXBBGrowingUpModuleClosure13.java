package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.module.task.BaseTask;

class YXBBGrowingUpModuleClosure13 implements BaseTask.ResponseListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleClosure13(YXBBGrowingUpModule paramYXBBGrowingUpModule) {
		this.module = paramYXBBGrowingUpModule;
	}

	public void onFailed(String paramString) {
		this.module.notifyFailedResult();
	}

	public void onSuccess(String paramString) {
		this.module.notifySuccessResult(paramString);
	}
}
