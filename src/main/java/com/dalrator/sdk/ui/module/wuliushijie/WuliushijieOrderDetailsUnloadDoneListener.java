package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUnloadDoneListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsClosure12 closure;

    WuliushijieOrderDetailsUnloadDoneListener(WuliushijieOrderDetailsClosure12 closure) {
        this.closure = closure;
    }

    @Override
    public void afterClick() {
        this.closure.details.hideSubmitLayout();
        this.closure.details.showRateLayout();
    }
}
