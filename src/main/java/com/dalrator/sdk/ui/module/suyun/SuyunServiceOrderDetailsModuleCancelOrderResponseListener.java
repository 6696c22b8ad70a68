/*
 * Handles the server reply to a cancel-order request. When "err" is 0 it sets the static
 * SuyunOrderListModule.Just_submit_an_order flag and removes the last activity from ActivityStack,
 * which closes the top screen.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONObject;

class SuyunServiceOrderDetailsModuleCancelOrderResponseListener implements BaseTask.ResponseListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleCancelOrderResponseListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject responseJson = new JSONObject(result);
            // A reply with no "err", a nonzero code, or a body that fails to parse leaves the
            // screen open; parse errors are only printed.
            if (responseJson.has("err") && responseJson.getInt("err") == 0) {
                SuyunOrderListModule.Just_submit_an_order = true;
                ActivityStack.removeLast();
                AyLog.d("取消订单", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport failures are ignored and give the user no feedback.
     */
    @Override
    public void onFailed(String result) {
    }
}
