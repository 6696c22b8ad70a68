package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.UpdateUiHander;

class WuliushijieOrderDetailsRefreshUiListener implements UpdateUiHander.UpdateUiListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsRefreshUiListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onUpdateUi() {
        this.details.refreshUi();
    }
}
