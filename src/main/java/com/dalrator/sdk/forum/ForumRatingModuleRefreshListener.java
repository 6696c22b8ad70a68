/*
 * Reacts to the list's pull-to-refresh by setting the module's currentState to 1 and then asking
 * it to fetch messages with true.
 */
package com.dalrator.sdk.forum;

import com.dalrator.sdk.ui.view.RefreshListView;

class ForumRatingModuleRefreshListener implements RefreshListView.OnRefreshListener {
    final ForumRatingModule module;

    ForumRatingModuleRefreshListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onRefresh() {
        this.module.currentState = 1;
        this.module.getMessages(true);
    }
}
