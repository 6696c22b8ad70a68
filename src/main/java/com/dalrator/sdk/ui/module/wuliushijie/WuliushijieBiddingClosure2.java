package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONObject;

class WuliushijieBiddingClosure2 implements BaseTask.ResponseListener {
    final WuliushijieBidding this$0;

    WuliushijieBiddingClosure2(WuliushijieBidding this$0) {
        this.this$0 = this$0;
    }

    public void onSuccess(String response) {
        try {
            JSONObject resultObject = new JSONObject(response);
            if (resultObject.has("buyer")) {
                this.this$0.currentUserInfo = UserInfo.getUserInfo(resultObject.getString("buyer"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.this$0.updateUiHander.sendUpdateUiMsg();
    }

    public void onFailed(String cause) {
        this.this$0.updateUiHander.sendUpdateUiMsg();
    }
}
