/*
 * When UpdateUiHandler signals an update, redraws the bidding module's main view through
 * updateMainUi.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.UpdateUiHandler;

class WuliushijieBiddingUpdateUiListener implements UpdateUiHandler.UpdateUiListener {
    final WuliushijieBidding module;

    WuliushijieBiddingUpdateUiListener(WuliushijieBidding module) {
        this.module = module;
    }

    public void onUpdateUi() {
        this.module.updateMainUi();
    }
}
