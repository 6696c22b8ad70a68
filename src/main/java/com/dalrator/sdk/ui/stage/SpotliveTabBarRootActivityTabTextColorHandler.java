/*
 * Handler bound to the looper of the thread that creates it. Message code 1 passes arg1 to
 * setRadioBtnTextColor, and other codes are ignored.
 */
package com.dalrator.sdk.ui.stage;

import android.os.Handler;
import android.os.Message;

class SpotliveTabBarRootActivityTabTextColorHandler extends Handler {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityTabTextColorHandler(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.setRadioBtnTextColor(msg.arg1);
                break;
        }
    }
}
