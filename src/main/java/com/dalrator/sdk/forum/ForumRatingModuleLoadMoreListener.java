/*
 * Reacts to the list's load-more gesture by setting the module's currentState to 2 and then asking
 * it to fetch messages with true.
 */
package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.view.RefreshListView;

class ForumRatingModuleLoadMoreListener implements RefreshListView.OnLoadMoreListener {
    final ForumRatingModule module;

    ForumRatingModuleLoadMoreListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onLoadingMore() {
        this.module.currentState = 2;
        this.module.getMessages(true);
    }
}
