/*
 * Routes messages to the module on the handler's thread: what 1 clears the ratings and what 2
 * refreshes them.
 */
package com.dalrator.sdk.ui.module.rate;

import android.os.Handler;
import android.os.Message;

class RateWithImageModuleRatingHandler extends Handler {
    final RateWithImageModule module;

    RateWithImageModuleRatingHandler(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                module.clearRating();
                break;
            case 2:
                module.refreshRating();
                break;
        }
        super.handleMessage(msg);
    }
}
