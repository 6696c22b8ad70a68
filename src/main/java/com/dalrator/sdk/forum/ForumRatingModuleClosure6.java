package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.module.task.BaseTask;

class ForumRatingModuleClosure6 implements BaseTask.ResponseListener {
    final ForumRatingModule module;

    ForumRatingModuleClosure6(ForumRatingModule module) {
        this.module = module;
    }

    public void onSuccess(String result) {
        this.module.notifySuccessResult(result);
    }

    public void onFailed(String result) {
        this.module.notifyFailedResult();
    }
}
