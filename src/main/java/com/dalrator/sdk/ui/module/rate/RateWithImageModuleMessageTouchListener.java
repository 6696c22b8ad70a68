/*
 * Hides the face panel whenever the message field is touched.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.MotionEvent;
import android.view.View;

class RateWithImageModuleMessageTouchListener implements View.OnTouchListener {
    final RateWithImageModule module;

    RateWithImageModuleMessageTouchListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public boolean onTouch(View v, MotionEvent event) {
        module.hideFaceToolView();
        // Returning false leaves the event unconsumed, so the text field still handles the touch
        // itself.
        return false;
    }
}
