package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.pay.Fiap;

class WuliushijieOrderDetailsAlipayListener implements Fiap.AlipayListener {
    final WuliushijieOrderDetailsPayConfirmListener closure;

    WuliushijieOrderDetailsAlipayListener(WuliushijieOrderDetailsPayConfirmListener closure) {
        this.closure = closure;
    }

    @Override
    public void onSuccess() {
        this.closure.closure.details.hidePayLayout();
        this.closure.closure.details.showSubmitLayout();
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onCancel() {
    }
}
