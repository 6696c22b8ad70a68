package com.dalrator.sdk.ui.module.wuliushijie;

import android.widget.Toast;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;

class WuliushijieOrderDetailsStartTransitResponseListener implements BaseTask.ResponseListener {
    final WuliushijieOrderDetailsStartTransitConfirmListener closure;

    WuliushijieOrderDetailsStartTransitResponseListener(WuliushijieOrderDetailsStartTransitConfirmListener closure) {
        this.closure = closure;
    }

    @Override
    public void onSuccess(String s) {
        if (!AyResponseTool.hasError(s)) {
            SuyunOrderListModule.Just_submit_an_order = true;
            this.closure.closure.details.hideStartTransitLayout();
            this.closure.closure.details.showCommonLayout();
            this.closure.closure.details.showSubmitLayout();
        }
    }

    @Override
    public void onFailed(String s) {
        Toast.makeText(this.closure.closure.details.context, "\u63d0\u4ea4\u5931\u8d25", 0).show();
    }
}
