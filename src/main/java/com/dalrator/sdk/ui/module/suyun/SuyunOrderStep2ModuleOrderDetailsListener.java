/*
 * Click handler that opens the next UI screen, identified by code 100056, through MousekeTools,
 * passing the shared user info and the module's context.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class SuyunOrderStep2ModuleOrderDetailsListener implements View.OnClickListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModuleOrderDetailsListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        // AvoidDoubleClick filters out rapid repeat taps, so one burst of clicks opens the screen
        // once.
        if (AvoidDoubleClick.clickAble()) {
            MousekeTools.displayNextUi(null, null, 100056, "", null, SpotLiveEngine.userInfo, this.module.context);
        }
    }
}
