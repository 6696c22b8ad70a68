/*
 * Receives the result of submitting a bid order and, when pay is set, starts payment for it. The
 * success text is parsed as JSON, and a non-empty orderNumber marks chooseBid as holding an order.
 * A Fiap payment then reports to WuliushijieChooseBidAlipayListener; without pay, the pay callback
 * opens directly and the activity stack is finished.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.app.Activity;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;

import org.json.JSONException;
import org.json.JSONObject;

class WuliushijieChooseBidSubmitListener implements SuyunSubmitTask.SuyunSubmitSuccessListener {
    final WuliushijieChooseBid chooseBid;
    private final boolean pay;

    WuliushijieChooseBidSubmitListener(WuliushijieChooseBid chooseBid, boolean pay) {
        this.chooseBid = chooseBid;
        this.pay = pay;
    }

    @Override
    public void onSuccess(String url, double orderTotal) {
        // Set before parsing, so the order list is flagged even when the response yields no usable
        // order number.
        SuyunOrderListModule.Just_submit_an_order = true;
        try {
            JSONObject jsonObj = new JSONObject(url);
            if (jsonObj.has("orderNumber")) {
                this.chooseBid.orderNumber = jsonObj.getString("orderNumber");
            }
            // If the response lacks orderNumber, the value already on chooseBid is checked; an
            // empty one ends the method with no further action.
            if (!this.chooseBid.orderNumber.equals("")) {
                this.chooseBid.hasGetOrder = true;
                if (this.pay) {
                    String orderDetail = WuliushijieChooseBid.currentProduct.getName();
                    Fiap fiap = new Fiap((Activity) this.chooseBid.context, this.chooseBid.orderNumber, orderDetail.toString(), true);
                    fiap.setAlipayListener(new WuliushijieChooseBidAlipayListener(this, orderTotal));
                    fiap.android_pay(orderTotal);
                    // Returning skips the direct callback below, leaving the outcome to the Alipay
                    // listener.
                    return;
                }
                ShoppingPeople.shoppingPeople.showPayCallBackModule(1, orderTotal, this.chooseBid.orderNumber);
                ActivityStack.finishAll();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed() {
        this.chooseBid.hasGetOrder = false;
        Toast.makeText(this.chooseBid.context, "提交失败", 0).show();
    }
}
