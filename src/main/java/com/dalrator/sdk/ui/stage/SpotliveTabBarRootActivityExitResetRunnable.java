/*
 * Sets the owning activity's exit flag back to false when run.
 */
package com.dalrator.sdk.ui.stage;

class SpotliveTabBarRootActivityExitResetRunnable implements Runnable {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityExitResetRunnable(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exit = false;
    }
}
