package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.tools.UpdateUiHander;

class SuyunServiceOrderDetailsModuleRefreshUiListener implements UpdateUiHander.UpdateUiListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleRefreshUiListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onUpdateUi() {
        this.module.refreshUi();
    }
}
