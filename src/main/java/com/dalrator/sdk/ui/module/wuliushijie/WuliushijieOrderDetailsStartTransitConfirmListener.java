package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsStartTransitConfirmListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsClosure3 closure;

    WuliushijieOrderDetailsStartTransitConfirmListener(WuliushijieOrderDetailsClosure3 closure) {
        this.closure = closure;
    }

    @Override
    public void afterClick() {
        SubsidyUpdateOrderStateTask surt = new SubsidyUpdateOrderStateTask(this.closure.details.context, "shipmentStep", WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, 15, "2", "no");
        surt.setResponseListener(new WuliushijieOrderDetailsStartTransitResponseListener(this));
        surt.executeFirst(this.closure.details.taskTag);
    }
}
