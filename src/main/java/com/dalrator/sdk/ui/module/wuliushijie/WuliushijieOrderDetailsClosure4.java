package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.UpdateUiHander;

class WuliushijieOrderDetailsClosure4 implements UpdateUiHander.UpdateUiListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsClosure4(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onUpdateUi() {
        this.details.refreshUi();
    }
}
