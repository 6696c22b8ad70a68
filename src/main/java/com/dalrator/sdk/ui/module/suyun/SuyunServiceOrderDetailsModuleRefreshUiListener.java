/*
 * Connects UpdateUiHandler to the module: each update message calls refreshUi, for example after
 * the order state reply posts one.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.tools.UpdateUiHandler;

class SuyunServiceOrderDetailsModuleRefreshUiListener implements UpdateUiHandler.UpdateUiListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleRefreshUiListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onUpdateUi() {
        this.module.refreshUi();
    }
}
