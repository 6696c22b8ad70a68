package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

class SpotliveTabBarRootActivityClosure5 implements Runnable {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityClosure5(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(activity, null);
    }
}
