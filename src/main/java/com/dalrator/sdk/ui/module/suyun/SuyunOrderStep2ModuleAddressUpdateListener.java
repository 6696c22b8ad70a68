/*
 * Listener that, when the UI update handler fires, asks the owning step-2 order module to refresh
 * its address display.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.tools.UpdateUiHandler;

class SuyunOrderStep2ModuleAddressUpdateListener implements UpdateUiHandler.UpdateUiListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModuleAddressUpdateListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onUpdateUi() {
        this.module.updateAddressUi();
    }
}
