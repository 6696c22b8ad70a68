/*
 * Starts the error-log send task for the owning activity when run.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.engine.PostErrLog;

class SpotliveTabBarRootActivitySendErrorLogRunnable implements Runnable {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivitySendErrorLogRunnable(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PostErrLog.sendErrTask(activity);
    }
}
