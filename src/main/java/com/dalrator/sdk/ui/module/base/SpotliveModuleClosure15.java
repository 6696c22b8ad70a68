package com.dalrator.sdk.ui.module.base;

import android.view.View;

class SpotliveModuleClosure15 implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleClosure15(SpotliveModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        SpotliveModule.access$17(module);
    }
}
