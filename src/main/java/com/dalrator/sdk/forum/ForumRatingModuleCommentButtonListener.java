/*
 * Opens the module's comments panel on a click, but only when the double-click guard lets the
 * click through and the module's gongnengIsCanClick check also passes.
 */
package com.dalrator.sdk.forum;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class ForumRatingModuleCommentButtonListener implements View.OnClickListener {
    final ForumRatingModule module;

    ForumRatingModuleCommentButtonListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble() && this.module.gongnengIsCanClick()) {
            this.module.showCommentsLayout();
        }
    }
}
