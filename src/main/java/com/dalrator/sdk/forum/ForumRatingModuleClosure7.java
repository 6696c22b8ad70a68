package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.view.RefreshListView;

class ForumRatingModuleClosure7 implements RefreshListView.OnLoadMoreListener {
    final ForumRatingModule module;

    ForumRatingModuleClosure7(ForumRatingModule module) {
        this.module = module;
    }

    public void onLoadingMore() {
        this.module.currentState = 2;
        this.module.getMessages(true);
    }
}
