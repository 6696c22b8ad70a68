/*
 * Opens the app's camera screen for a driver's audit photo, started for a result with the photo
 * request code that DazibaoModule defines.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class WuliushijieAuditSijiOpenCameraRunnable implements Runnable {
    final WuliushijieAudit_siji module;

    WuliushijieAuditSijiOpenCameraRunnable(WuliushijieAudit_siji module) {
        this.module = module;
    }

    public void run() {
        Intent intent = new Intent();
        // The module's context must be a FragmentActivity, or the cast on the next line fails.
        intent.setClass(this.module.context, DalratorCamera.class);
        ((FragmentActivity) this.module.context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
    }
}
