/*
 * When run, marks user info as edited through the login adapter and then saves it for the
 * activity, passing null as the second argument.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

class SpotliveTabBarRootActivitySaveUserInfoRunnable implements Runnable {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivitySaveUserInfoRunnable(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(activity, null);
    }
}
