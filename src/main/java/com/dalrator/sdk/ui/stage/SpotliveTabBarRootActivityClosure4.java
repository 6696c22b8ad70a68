package com.dalrator.sdk.ui.stage;

class SpotliveTabBarRootActivityClosure4 implements Runnable {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityClosure4(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exit = false;
    }
}
