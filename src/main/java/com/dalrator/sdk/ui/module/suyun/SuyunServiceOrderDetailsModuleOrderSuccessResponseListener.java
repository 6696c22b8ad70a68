/*
 * Handles the reply to an order completion request. With "err" 0 it sets the list's
 * Just_submit_an_order flag, hides the submit controls and shows an "order completed" dialog. Any
 * other code shows the server's "msg" text, and a transport failure shows "submit failed".
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class SuyunServiceOrderDetailsModuleOrderSuccessResponseListener implements BaseTask.ResponseListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleOrderSuccessResponseListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject responseJson = new JSONObject(result);
            // A reply without "err" shows no dialog at all.
            if (responseJson.has("err")) {
                if (responseJson.getInt("err") == 0) {
                    SuyunOrderListModule.Just_submit_an_order = true;
                    this.module.hideSubmit();
                    new AyDialog(this.module.context).show("温馨提示", "订单已完成");
                    // Returning here keeps the error dialog from following the success dialog.
                    return;
                }
                // getString throws JSONException if "msg" is absent; the exception is caught and
                // printed, so no dialog appears in that case.
                String msg = responseJson.getString("msg");
                new AyDialog(this.module.context).show("温馨提示", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String result) {
        new AyDialog(this.module.context).show("温馨提示", "提交失败");
    }
}
