/*
 * Handles the result of the order submit task. On success it marks that an order was just
 * submitted and reads the order number from the JSON reply into the module. It then either starts
 * an Alipay payment for amount d or, for other payment ways, shows the order allocation directly.
 * On failure it shows a toast.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.app.Activity;
import android.widget.Toast;

import com.dalrator.sdk.pay.Fiap;

import org.json.JSONException;
import org.json.JSONObject;

class SuyunOrderStep2ModuleSubmitListener implements SuyunSubmitTask.SuyunSubmitSuccessListener {
    final SuyunOrderStep2ModuleSubmitClickListener clickListener;

    SuyunOrderStep2ModuleSubmitListener(SuyunOrderStep2ModuleSubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(String str, double d) {
        // The flag is set before parsing, so it is set even when the reply yields no usable order
        // number.
        SuyunOrderListModule.Just_submit_an_order = true;
        try {
            JSONObject jSONObject = new JSONObject(str);
            // If the reply lacks orderNumber, the module keeps whatever value it held before.
            if (jSONObject.has("orderNumber")) {
                this.clickListener.module.orderNumber = jSONObject.getString("orderNumber");
            }
            // An empty order number skips both payment and allocation.
            if (!this.clickListener.module.orderNumber.equals("")) {
                if (this.clickListener.module.chooseAlipay()) {
                    // The payment subject is the car name followed by 运输; for example, a car name
                    // X gives X运输.
                    StringBuilder stringBuilder = new StringBuilder(String.valueOf(SuyunOrderStep2Module.orderInfoClass.getCarName()));
                    Fiap fiap = new Fiap((Activity) this.clickListener.module.context, this.clickListener.module.orderNumber, stringBuilder.append("运输").toString(), true);
                    fiap.setAlipayListener(new SuyunOrderStep2ModuleAlipayListener(this));
                    // d is the amount passed back by the submit task with the reply.
                    fiap.android_pay(d);
                } else {
                    this.clickListener.module.showOrderAllocation(this.clickListener.module.orderNumber);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed() {
        Toast.makeText(this.clickListener.module.context, "提交失败", 0).show();
    }
}
