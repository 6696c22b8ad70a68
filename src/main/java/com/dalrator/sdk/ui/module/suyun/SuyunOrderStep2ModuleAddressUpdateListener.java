package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.tools.UpdateUiHander;

class SuyunOrderStep2ModuleAddressUpdateListener implements UpdateUiHander.UpdateUiListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModuleAddressUpdateListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onUpdateUi() {
        this.module.updateAddressUi();
    }
}
