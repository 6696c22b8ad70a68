/*
 * Does the same as the cancel button listener, but for the cancel text view: the message layout is
 * hidden, then the soft keyboard is closed.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;

class EventModuleCancelTextListener implements View.OnClickListener {
    final EventModule module;

    EventModuleCancelTextListener(EventModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.hideMsgLayout();
        MousekeTools.hideSoftInputWindow(this.module.context);
    }
}
