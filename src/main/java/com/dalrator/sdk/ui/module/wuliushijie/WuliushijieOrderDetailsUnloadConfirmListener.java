/*
 * Confirm step of the unload dialog: calls orderSuccess on the details screen, reached through the
 * submit listener.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUnloadConfirmListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsSubmitListener listener;

    WuliushijieOrderDetailsUnloadConfirmListener(WuliushijieOrderDetailsSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterClick() {
        this.listener.details.orderSuccess();
    }
}
