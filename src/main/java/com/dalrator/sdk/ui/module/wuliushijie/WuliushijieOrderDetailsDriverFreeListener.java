/*
 * Final step of the driver's shipment submission. Whether the driver-free update succeeds or
 * fails, it closes the top activity through ActivityStack.removeLast, so the screen closes in both
 * cases and the response text is ignored.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.module.task.BaseTask;

class WuliushijieOrderDetailsDriverFreeListener implements BaseTask.ResponseListener {
    /**
     * This is kept only as the link back through the chain of listeners; neither callback reads
     * it.
     */
    final WuliushijieOrderDetailsShipmentResponseListener listener;

    WuliushijieOrderDetailsDriverFreeListener(WuliushijieOrderDetailsShipmentResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String s) {
        ActivityStack.removeLast();
    }

    @Override
    public void onFailed(String s) {
        ActivityStack.removeLast();
    }
}
