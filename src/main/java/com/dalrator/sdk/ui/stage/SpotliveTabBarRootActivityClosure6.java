package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.engine.PostErrLog;

class SpotliveTabBarRootActivityClosure6 implements Runnable {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityClosure6(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PostErrLog.sendErrTask(activity);
    }
}
