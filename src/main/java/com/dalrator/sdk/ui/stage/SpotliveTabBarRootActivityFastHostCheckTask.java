/*
 * Timer task that counts its runs on the activity. Once the host is reported updated or the count
 * reaches one, it dismisses any visible host dialog, runs checkSwitchApp and stops its own timer.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;

import java.util.TimerTask;

class SpotliveTabBarRootActivityFastHostCheckTask extends TimerTask {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityFastHostCheckTask(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The count is stored on the activity, not in this task, and is incremented before the
        // test.
        activity.taskCount = (1 + activity.taskCount);
        AyLog.d(SpotliveTabBarRootActivity.TAG, "taskCount = " + activity.taskCount);
        if ((GetCurrentHostTask.hasUpdated(activity.getApplicationContext()))
                || (activity.taskCount >= 1)) {
            AyLog.d(SpotliveTabBarRootActivity.TAG,
                    "update = " + GetCurrentHostTask.hasUpdated(activity.getApplicationContext()));
            if ((activity.hostDialog != null) && (activity.hostDialog.isShowing()))
                activity.hostDialog.dismiss();
            activity.checkSwitchApp();
            activity.stopCheckUpdateFastHostTimer();
        }
    }
}
