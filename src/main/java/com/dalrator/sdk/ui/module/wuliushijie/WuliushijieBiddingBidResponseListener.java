/*
 * Turns the answer to a bid request into a dialog for the bidding module's user. After a click,
 * either dialog removes the last activity from ActivityStack.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieBiddingBidResponseListener implements BaseTask.ResponseListener {
    final WuliushijieBidding module;

    WuliushijieBiddingBidResponseListener(WuliushijieBidding module) {
        this.module = module;
    }

    public void onSuccess(String response) {
        AyDialog ayDialog = new AyDialog(this.module.context);
        ayDialog.show("温馨提示", "竞标成功");
        ayDialog.setListener(new WuliushijieBiddingBidDoneDialogListener(this));
    }

    public void onFailed(String cause) {
        AyDialog ayDialog = new AyDialog(this.module.context);
        ayDialog.setListener(new WuliushijieBiddingBidFailedDialogListener(this));
        // A failure is shown only when AyResponseTool finds an error in the cause; otherwise no
        // dialog appears.
        if (AyResponseTool.hasError(cause)) {
            ayDialog.show("温馨提示", "竞标失败");
        }
    }
}
