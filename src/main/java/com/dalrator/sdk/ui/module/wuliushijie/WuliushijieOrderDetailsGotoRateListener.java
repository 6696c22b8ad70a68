/*
 * Click handler that starts rating the current order's seller through RateTools.evaluation. It
 * passes the order's serial number and a callback that hides the rate layout once rating succeeds.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.ui.module.rate.RateTools;

class WuliushijieOrderDetailsGotoRateListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsGotoRateListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        // The callback keeps this listener so it can reach the details screen later through
        // listener.details.
        RateTools.evaluation(this.details.context, WuliushijieOrderDetails.currentOrderInfo.seller, true, WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, new WuliushijieOrderDetailsRateListener(this));
    }
}
