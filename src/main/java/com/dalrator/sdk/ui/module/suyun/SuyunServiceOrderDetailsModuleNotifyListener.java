/*
 * Click handler for the payment notification button. If the order has no supportDate (0), the
 * click cancels the order instead. Otherwise it builds a CashNotifyTask for the order serial
 * number, stores it on the module and runs it. The task is tagged "assignee" for a driver and
 * "buyer" otherwise. A success reply with "err" 0 sets the order list's Just_submit_an_order flag
 * and removes the notify button.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.CashNotifyTask;

import org.json.JSONObject;

class SuyunServiceOrderDetailsModuleNotifyListener implements View.OnClickListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleNotifyListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // With supportDate 0, cancelOrder runs and the method returns before any notification
            // task is built.
            if (SuyunServiceOrderDetailsModule.currentOrderInfo.supportDate == 0) {
                this.module.cancelOrder();
                return;
            }
            this.module.cashNotifyTask = new CashNotifyTask(this.module.context, SuyunServiceOrderDetailsModule.isSiji() ? "assignee" : "buyer", SuyunServiceOrderDetailsModule.currentOrderInfo.orderSerialNumber);
            this.module.cashNotifyTask.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String result) {
                    AyLog.d("付款通知", result);
                    try {
                        JSONObject responseJson = new JSONObject(result);
                        if (responseJson.has("err") && responseJson.getInt("err") == 0) {
                            SuyunOrderListModule.Just_submit_an_order = true;
                            // 8 is View.GONE, so the button leaves the layout rather than just
                            // becoming invisible.
                            module.notifyBtn.setVisibility(8);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String result) {
                }
            });
            // execute gets an empty argument array; the role and order number were already passed
            // to the constructor.
            this.module.cashNotifyTask.execute(new String[0]);
        }
    }
}
