package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUploadDoneListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsClosure15 closure;

    WuliushijieOrderDetailsUploadDoneListener(WuliushijieOrderDetailsClosure15 closure) {
        this.closure = closure;
    }

    @Override
    public void afterClick() {
        SubsidyUpdateOrderStateTask surt = new SubsidyUpdateOrderStateTask(this.closure.details.context, "shipmentStep", WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, 14, "2", "no");
        surt.setResponseListener(new WuliushijieOrderDetailsShipmentResponseListener(this));
        surt.executeFirst(this.closure.details.taskTag);
    }
}
