package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;

class WuliushijieOrderDetailsRateListener implements RateWithImageModule.AfterRateListener {
    final WuliushijieOrderDetailsClosure closure;

    WuliushijieOrderDetailsRateListener(WuliushijieOrderDetailsClosure closure) {
        this.closure = closure;
    }

    @Override
    public void onSuccess() {
        SuyunOrderListModule.Just_submit_an_order = true;
        this.closure.details.hideRateLayout();
    }

    @Override
    public void onFailed() {
    }
}
