/*
 * Applies the start-transit reply. When the reply has no error, it sets the list flag and swaps
 * the start-transit layout for the common and submit layouts. A request failure shows a toast.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.widget.Toast;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;

class WuliushijieOrderDetailsStartTransitResponseListener implements BaseTask.ResponseListener {
    final WuliushijieOrderDetailsStartTransitConfirmListener listener;

    WuliushijieOrderDetailsStartTransitResponseListener(WuliushijieOrderDetailsStartTransitConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String s) {
        // An error reply is ignored without notice, leaving the start-transit layout in place.
        if (!AyResponseTool.hasError(s)) {
            SuyunOrderListModule.Just_submit_an_order = true;
            // The start-transit layout is hidden first; the common and submit layouts are then
            // shown in that order.
            this.listener.listener.details.hideStartTransitLayout();
            this.listener.listener.details.showCommonLayout();
            this.listener.listener.details.showSubmitLayout();
        }
    }

    @Override
    public void onFailed(String s) {
        Toast.makeText(this.listener.listener.details.context, "\u63d0\u4ea4\u5931\u8d25", 0).show();
    }
}
