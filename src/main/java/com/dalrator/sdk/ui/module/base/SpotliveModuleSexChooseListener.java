/*
 * Click listener that hands the owning module to the static SpotliveModule.showSexDialog, with no
 * AvoidDoubleClick gate.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

class SpotliveModuleSexChooseListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleSexChooseListener(SpotliveModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        SpotliveModule.showSexDialog(module);
    }
}
