/*
 * Click handler that, once the double-click guard allows it, opens a call dialog for the seller of
 * the shared current order, using the seller's social id as the number.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsCallDriverListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsCallDriverListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // currentOrderInfo is static on the details class and must already hold an order with
            // a seller, because it is read without a check.
            AyDialog.showCallPhoneDialog(this.details.context, WuliushijieOrderDetails.currentOrderInfo.seller.getSocialId());
        }
    }
}
