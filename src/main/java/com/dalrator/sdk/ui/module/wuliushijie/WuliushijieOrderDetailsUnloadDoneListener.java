/*
 * Runs when the unload-complete dialog is confirmed: hides the submit layout and then shows the
 * rate layout on the details screen.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUnloadDoneListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsUnloadResponseListener listener;

    WuliushijieOrderDetailsUnloadDoneListener(WuliushijieOrderDetailsUnloadResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterClick() {
        this.listener.details.hideSubmitLayout();
        this.listener.details.showRateLayout();
    }
}
