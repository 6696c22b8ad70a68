/*
 * Handles the result of the Alipay payment started for a chosen bid's order. Success passes the
 * order total and chooseBid's order number to ShoppingPeople's pay callback, raises the static
 * refresh flags of the order list and the asset list, then finishes the activity stack. Failure
 * and cancel each show an alert with its cancel button hidden and a message pointing the user to
 * the order list.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieChooseBidAlipayListener implements Fiap.AlipayListener {
    final WuliushijieChooseBidSubmitListener submitListener;
    private final double orderTotal;

    WuliushijieChooseBidAlipayListener(WuliushijieChooseBidSubmitListener submitListener, double orderTotal) {
        this.submitListener = submitListener;
        this.orderTotal = orderTotal;
    }

    @Override
    public void onSuccess() {
        // Uses mode 2 here; the submit listener's no-payment path passes 1 to the same call.
        ShoppingPeople.shoppingPeople.showPayCallBackModule(2, this.orderTotal, this.submitListener.chooseBid.orderNumber);
        SuyunOrderListModule.Just_submit_an_order = true;
        WuliushijieUserAssetListModule.refreshBids = true;
        ActivityStack.finishAll();
    }

    @Override
    public void onFailed() {
        AyDialog alert = new AyDialog(this.submitListener.chooseBid.context);
        alert.show("温馨提示", "支付失败,您可以到订单列表继续支付");
        alert.hideCancelBtn();
        alert.dialogNeverDismiss();
        alert.setListener(new WuliushijieChooseBidPayFailedDialogListener(this));
    }

    @Override
    public void onCancel() {
        AyDialog alert = new AyDialog(this.submitListener.chooseBid.context);
        alert.hideCancelBtn();
        alert.show("温馨提示", "支付已取消,您可以到订单列表继续支付");
        alert.dialogNeverDismiss();
        alert.setListener(new WuliushijieChooseBidPayCancelledDialogListener(this));
    }
}
