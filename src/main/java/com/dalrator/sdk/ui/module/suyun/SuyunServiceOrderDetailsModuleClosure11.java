package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.tools.UpdateUiHander;

class SuyunServiceOrderDetailsModuleClosure11 implements UpdateUiHander.UpdateUiListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleClosure11(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onUpdateUi() {
        this.module.refreshUi();
    }
}
