/*
 * Handles the reply to the shipment-state update sent after an image upload. A reply without an
 * error hides the submit layout and asks WuliushijieTools.modifyDriverFree to update the driver;
 * that callback then closes the screen. A request failure shows a short toast.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.widget.Toast;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

class WuliushijieOrderDetailsShipmentResponseListener implements BaseTask.ResponseListener {
    final WuliushijieOrderDetailsUploadDoneListener listener;

    WuliushijieOrderDetailsShipmentResponseListener(WuliushijieOrderDetailsUploadDoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String s) {
        // A reply that hasError reports as an error does nothing at all: no toast is shown and the
        // submit layout stays visible.
        if (!AyResponseTool.hasError(s)) {
            this.listener.listener.details.hideSubmitLayout();
            // This object is passed on so the next callback keeps the chain back to details.
            WuliushijieTools.modifyDriverFree(this.listener.listener.details.context, new WuliushijieOrderDetailsDriverFreeListener(this));
        }
    }

    @Override
    public void onFailed(String s) {
        Toast.makeText(this.listener.listener.details.context, "\u63d0\u4ea4\u5931\u8d25", 0).show();
    }
}
