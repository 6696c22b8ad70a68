/*
 * Closes the module's comments panel on a click; unlike the comment button, it checks only the
 * double-click guard before hiding the panel.
 */
package com.dalrator.sdk.forum;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class ForumRatingModuleCommentsBackListener implements View.OnClickListener {
    final ForumRatingModule module;

    ForumRatingModuleCommentsBackListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.hideCommentsLayout();
        }
    }
}
