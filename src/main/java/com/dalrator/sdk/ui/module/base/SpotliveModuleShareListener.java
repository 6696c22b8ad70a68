/*
 * Click listener that calls SpotLiveEngine.startShareActivity with the module's context and null
 * for both other arguments, only when AvoidDoubleClick.clickAble returns true.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;

// 点击分享按钮
class SpotliveModuleShareListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleShareListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            SpotLiveEngine.startShareActivity(this.module.context, null, null);
        }
    }
}
