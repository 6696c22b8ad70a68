/*
 * Receives the outcome of the payment started by the pay confirmation step. On success it swaps
 * the pay layout for the submit layout on the details screen; failure and cancel leave the screen
 * unchanged.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.pay.Fiap;

class WuliushijieOrderDetailsAlipayListener implements Fiap.AlipayListener {
    final WuliushijieOrderDetailsPayConfirmListener listener;

    WuliushijieOrderDetailsAlipayListener(WuliushijieOrderDetailsPayConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // The details screen is reached through two links: the confirm listener, then the
        // pay-button listener that created it.
        this.listener.listener.details.hidePayLayout();
        this.listener.listener.details.showSubmitLayout();
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onCancel() {
    }
}
