/*
 * Reacts to the result of an Alipay payment started after an order is submitted. It reaches the
 * step-2 module through the submit listener and its click listener. On success it shows the order
 * allocation; on failure or cancel it shows a notice dialog.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.ui.view.AyDialog;

class SuyunOrderStep2ModuleAlipayListener implements Fiap.AlipayListener {
    final SuyunOrderStep2ModuleSubmitListener successListener;

    SuyunOrderStep2ModuleAlipayListener(SuyunOrderStep2ModuleSubmitListener successListener) {
        this.successListener = successListener;
    }

    @Override
    public void onSuccess() {
        // The order number was stored on the module by the submit listener before the payment
        // began.
        this.successListener.clickListener.module.showOrderAllocation(this.successListener.clickListener.module.orderNumber);
    }

    @Override
    public void onFailed() {
        new AyDialog(this.successListener.clickListener.module.context).show("温馨提示", "支付失败");
    }

    @Override
    public void onCancel() {
        new AyDialog(this.successListener.clickListener.module.context).show("温馨提示", "取消支付");
    }
}
