/*
 * Runs once the user confirms the pay dialog. It builds a Fiap payment for the current order's
 * serial number and the goodsName text, starts android_pay with the order's totalDue, and attaches
 * the result listener.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.app.Activity;

import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsPayConfirmListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsPayListener listener;

    WuliushijieOrderDetailsPayConfirmListener(WuliushijieOrderDetailsPayListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterClick() {
        Fiap al = new Fiap((Activity) this.listener.details.context, WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, this.listener.details.goodsName.getText().toString(), true);
        al.android_pay(WuliushijieOrderDetails.currentOrderInfo.totalDue);
        // The listener gets this object so that its success callback can reach the details screen
        // through listener.listener.details.
        al.setAlipayListener(new WuliushijieOrderDetailsAlipayListener(this));
    }
}
