/*
 * Forwards the outcome of a ratings request to the module, passing the raw result string on
 * success and only a bare signal on failure, where the text is dropped.
 */
package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.module.task.BaseTask;

class ForumRatingModuleRatingsResponseListener implements BaseTask.ResponseListener {
    final ForumRatingModule module;

    ForumRatingModuleRatingsResponseListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onSuccess(String result) {
        this.module.notifySuccessResult(result);
    }

    public void onFailed(String result) {
        this.module.notifyFailedResult();
    }
}
