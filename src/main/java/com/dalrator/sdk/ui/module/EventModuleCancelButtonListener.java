/*
 * Handles a tap on the event module's cancel button by hiding its message layout, then closing the
 * soft keyboard for the module's context.
 */
package com.dalrator.sdk.ui.module;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;

class EventModuleCancelButtonListener implements View.OnClickListener {
    final EventModule module;

    EventModuleCancelButtonListener(EventModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.hideMsgLayout();
        MousekeTools.hideSoftInputWindow(this.module.context);
    }
}
