/*
 * Click listener that forwards a tap to the owning module's showXieyi, but only when
 * AvoidDoubleClick.clickAble returns true.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * 显示用户协议页面
 */

class SpotliveModuleAgreementListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleAgreementListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.showXieyi();
        }
    }
}
