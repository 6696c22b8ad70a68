/*
 * Adapts UpdateUiHandler's callback by forwarding every onUpdateUi call to details.refreshUi.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.UpdateUiHandler;

class WuliushijieOrderDetailsRefreshUiListener implements UpdateUiHandler.UpdateUiListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsRefreshUiListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onUpdateUi() {
        this.details.refreshUi();
    }
}
