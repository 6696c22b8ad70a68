/*
 * Same action as the module's other agreement listener: a tap calls showXieyi on the owning
 * module, only when AvoidDoubleClick.clickAble returns true.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * 底部用户协议button
 */

class SpotliveModuleSmsAgreementListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleSmsAgreementListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.showXieyi();
        }
    }
}
