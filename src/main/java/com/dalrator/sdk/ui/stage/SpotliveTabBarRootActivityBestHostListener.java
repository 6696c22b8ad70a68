/*
 * When the current-host lookup succeeds, it mounts the level description for the activity's static
 * transaction through the engine singleton; a failed lookup is ignored.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;

class SpotliveTabBarRootActivityBestHostListener implements GetCurrentHostTask.HostListener {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityBestHostListener(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onSuccess() {
        SpotLiveEngine.instance.mountLevelDescription(SpotliveTabBarRootActivity.transaction,
                activity);
    }
}
