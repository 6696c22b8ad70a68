package com.dalrator.sdk.ui.module.wuliushijie;

import android.widget.Toast;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

class WuliushijieOrderDetailsShipmentResponseListener implements BaseTask.ResponseListener {
    final WuliushijieOrderDetailsUploadDoneListener closure;

    WuliushijieOrderDetailsShipmentResponseListener(WuliushijieOrderDetailsUploadDoneListener closure) {
        this.closure = closure;
    }

    @Override
    public void onSuccess(String s) {
        if (!AyResponseTool.hasError(s)) {
            this.closure.closure.details.hideSubmitLayout();
            WuliushijieTools.modifyDriverFree(this.closure.closure.details.context, new WuliushijieOrderDetailsDriverFreeListener(this));
        }
    }

    @Override
    public void onFailed(String s) {
        Toast.makeText(this.closure.closure.details.context, "\u63d0\u4ea4\u5931\u8d25", 0).show();
    }
}
