/*
 * Runs when the start-transit dialog is confirmed. It sends a SubsidyUpdateOrderStateTask for the
 * current order with step "shipmentStep" and code 15, and routes its reply to the start-transit
 * response listener.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsStartTransitConfirmListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsStartTransitListener listener;

    WuliushijieOrderDetailsStartTransitConfirmListener(WuliushijieOrderDetailsStartTransitListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterClick() {
        // This is the same task shape as the upload-done step, which passes 14 instead of 15; the
        // other arguments match.
        SubsidyUpdateOrderStateTask surt = new SubsidyUpdateOrderStateTask(this.listener.details.context, "shipmentStep", WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, 15, "2", "no");
        surt.setResponseListener(new WuliushijieOrderDetailsStartTransitResponseListener(this));
        // executeFirst receives the screen's taskTag, which is shared with the other tasks started
        // from this screen.
        surt.executeFirst(this.listener.details.taskTag);
    }
}
