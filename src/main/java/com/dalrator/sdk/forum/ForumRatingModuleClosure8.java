package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.view.RefreshListView;

class ForumRatingModuleClosure8 implements RefreshListView.OnRefreshListener {
    final ForumRatingModule module;

    ForumRatingModuleClosure8(ForumRatingModule module) {
        this.module = module;
    }

    public void onRefresh() {
        this.module.currentState = 1;
        this.module.getMessages(true);
    }
}
