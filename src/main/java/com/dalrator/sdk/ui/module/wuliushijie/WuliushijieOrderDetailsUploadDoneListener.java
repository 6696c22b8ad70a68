/*
 * Confirm step of the upload-success dialog. It sends a SubsidyUpdateOrderStateTask for the
 * current order with step "shipmentStep" and code 14, and its reply goes to the shipment response
 * listener, which hides the submit layout and updates the driver.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUploadDoneListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsOrderImagesUploadListener listener;

    WuliushijieOrderDetailsUploadDoneListener(WuliushijieOrderDetailsOrderImagesUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterClick() {
        SubsidyUpdateOrderStateTask surt = new SubsidyUpdateOrderStateTask(this.listener.details.context, "shipmentStep", WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, 14, "2", "no");
        surt.setResponseListener(new WuliushijieOrderDetailsShipmentResponseListener(this));
        // The task shares details.taskTag with the other tasks started from this screen.
        surt.executeFirst(this.listener.details.taskTag);
    }
}
