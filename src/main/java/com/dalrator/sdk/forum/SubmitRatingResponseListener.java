/*
 * Handles the reply to a submitted rating: on success it closes the comments panel and reloads the
 * messages with false, while a failure changes nothing here.
 */
package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.module.task.BaseTask;

class SubmitRatingResponseListener implements BaseTask.ResponseListener {
    final ForumRatingModuleCommentsSendListener clickListener;

    SubmitRatingResponseListener(ForumRatingModuleCommentsSendListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onSuccess(String result) {
        this.clickListener.module.hideCommentsLayout();
        this.clickListener.module.getMessages(false);
    }

    public void onFailed(String result) {
    }
}
