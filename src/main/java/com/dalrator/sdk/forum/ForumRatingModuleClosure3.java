package com.dalrator.sdk.forum;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class ForumRatingModuleClosure3 implements View.OnClickListener {
    final ForumRatingModule module;

    ForumRatingModuleClosure3(ForumRatingModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.hideCommentsLayout();
        }
    }
}
