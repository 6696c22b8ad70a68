package com.dalrator.sdk.ui.module;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;

class EventModuleClosure8 implements View.OnClickListener {
    final EventModule module;

    EventModuleClosure8(EventModule tempParam) {
        this.module = tempParam;
    }

    public void onClick(View v) {
        this.module.postMsg();
        MousekeTools.hideSoftInputWindow(this.module.context);
    }
}
