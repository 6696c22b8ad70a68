package com.dalrator.sdk.ui.module.wuliushijie;

import android.app.Activity;

import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsPayConfirmListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsClosure2 closure;

    WuliushijieOrderDetailsPayConfirmListener(WuliushijieOrderDetailsClosure2 closure) {
        this.closure = closure;
    }

    @Override
    public void afterClick() {
        Fiap al = new Fiap((Activity) this.closure.details.context, WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber, this.closure.details.goodsName.getText().toString(), true);
        al.android_pay(WuliushijieOrderDetails.currentOrderInfo.totalDue);
        al.setAlipayListener(new WuliushijieOrderDetailsAlipayListener(this));
    }
}
