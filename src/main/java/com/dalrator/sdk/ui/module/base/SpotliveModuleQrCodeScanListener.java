/*
 * Click listener that starts QrCodeScannerActivity through an explicit Intent built on the
 * module's context, gated by AvoidDoubleClick.clickAble; no extras are added and, since
 * startActivity is used, no result comes back here.
 */
package com.dalrator.sdk.ui.module.base;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;

// 二维码扫描
class SpotliveModuleQrCodeScanListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleQrCodeScanListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            Intent intent = new Intent();
            intent.setClass(this.module.context, QrCodeScannerActivity.class);
            this.module.context.startActivity(intent);
        }
    }
}
