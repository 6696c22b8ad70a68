/*
 * Closes the posting screen when its close control is clicked, but only when
 * AvoidDoubleClick.clickAble() accepts the click, so repeated taps pass through that check.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class PostingActivityCloseListener implements View.OnClickListener {
    final PostingActivity activity;

    PostingActivityCloseListener(PostingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            activity.finish();
        }
    }
}
