/*
 * Does the same as the OK button listener, but for the OK text view: postMsg runs first, then the
 * soft keyboard closes.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;

class EventModuleOkTextListener implements View.OnClickListener {
    final EventModule module;

    EventModuleOkTextListener(EventModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.postMsg();
        MousekeTools.hideSoftInputWindow(this.module.context);
    }
}
