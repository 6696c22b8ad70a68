/*
 * Callback after rating. On success it sets SuyunOrderListModule.Just_submit_an_order and hides
 * the rate layout on the details screen reached through the goto-rate listener. On failure it does
 * nothing.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;

class WuliushijieOrderDetailsRateListener implements RateWithImageModule.AfterRateListener {
    final WuliushijieOrderDetailsGotoRateListener listener;

    WuliushijieOrderDetailsRateListener(WuliushijieOrderDetailsGotoRateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // The same static flag is also set by the start-transit, submit and unload paths in this
        // package.
        SuyunOrderListModule.Just_submit_an_order = true;
        this.listener.details.hideRateLayout();
    }

    @Override
    public void onFailed() {
    }
}
