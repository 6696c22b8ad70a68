/*
 * Receives the result of the post request. On success it puts post_result = post_ok on the
 * activity's intent, returns it with RESULT_OK and closes the screen; onFailed does nothing, so
 * the screen stays open.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.Activity;

import com.dalrator.sdk.ui.module.task.BaseTask;

class PostingActivityPostResponseListener implements BaseTask.ResponseListener {
    final PostingActivity activity;

    PostingActivityPostResponseListener(PostingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        activity.intent.putExtra("post_result", "post_ok");
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }

    @Override
    public void onFailed(String result) {
    }
}
