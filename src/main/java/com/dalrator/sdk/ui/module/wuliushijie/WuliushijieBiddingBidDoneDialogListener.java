/*
 * After a click on the dialog that reports a successful bid, removes the last activity from
 * ActivityStack.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieBiddingBidDoneDialogListener implements AyDialog.AyDialogListener {
    final WuliushijieBiddingBidResponseListener listener;

    WuliushijieBiddingBidDoneDialogListener(WuliushijieBiddingBidResponseListener listener) {
        this.listener = listener;
    }

    public void afterClick() {
        ActivityStack.removeLast();
    }
}
