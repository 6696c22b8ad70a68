/*
 * Sends the post when the send control is clicked. After the double-click guard and
 * checkMsgContext() pass, postNew picks postForum() when true and postOld() when false.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class PostingActivityPostClickListener implements View.OnClickListener {
    final PostingActivity activity;

    PostingActivityPostClickListener(PostingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // A false result from checkMsgContext() stops here and nothing is sent.
            if (activity.checkMsgContext()) {
                if (activity.postNew) {
                    activity.postForum();
                } else {
                    activity.postOld();
                }
            }
        }
    }
}
