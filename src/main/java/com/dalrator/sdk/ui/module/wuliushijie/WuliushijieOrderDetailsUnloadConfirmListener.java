package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUnloadConfirmListener implements AyDialog.AyDialogListener {
    final WuliushijieOrderDetailsClosure11 closure;

    WuliushijieOrderDetailsUnloadConfirmListener(WuliushijieOrderDetailsClosure11 closure) {
        this.closure = closure;
    }

    @Override
    public void afterClick() {
        this.closure.details.orderSuccess();
    }
}
