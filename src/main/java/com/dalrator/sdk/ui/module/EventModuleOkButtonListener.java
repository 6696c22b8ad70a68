/*
 * Handles a tap on the OK button by asking the event module to post its message, then closing the
 * soft keyboard for the module's context.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;

class EventModuleOkButtonListener implements View.OnClickListener {
    final EventModule module;

    EventModuleOkButtonListener(EventModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.postMsg();
        MousekeTools.hideSoftInputWindow(this.module.context);
    }
}
