/*
 * Handles the buyer lookup result for the bid screen. A response with a buyer field replaces the
 * module's currentUserInfo. Success, parse errors and failures each post a UI refresh through the
 * module's handler.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONObject;

class WuliushijieBiddingBuyerResponseListener implements BaseTask.ResponseListener {
    final WuliushijieBidding module;

    WuliushijieBiddingBuyerResponseListener(WuliushijieBidding module) {
        this.module = module;
    }

    public void onSuccess(String response) {
        try {
            JSONObject resultObject = new JSONObject(response);
            // Without a buyer key, currentUserInfo keeps its previous value but the screen still
            // refreshes.
            if (resultObject.has("buyer")) {
                this.module.currentUserInfo = UserInfo.getUserInfo(resultObject.getString("buyer"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.module.updateUiHandler.sendUpdateUiMsg();
    }

    public void onFailed(String cause) {
        this.module.updateUiHandler.sendUpdateUiMsg();
    }
}
