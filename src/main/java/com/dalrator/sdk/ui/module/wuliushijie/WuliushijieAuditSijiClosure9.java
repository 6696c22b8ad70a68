package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class WuliushijieAuditSijiClosure9 implements Runnable {
    final WuliushijieAudit_siji this$0;

    WuliushijieAuditSijiClosure9(WuliushijieAudit_siji this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        Intent intent = new Intent();
        intent.setClass(this.this$0.context, DalratorCamera.class);
        ((FragmentActivity) this.this$0.context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
    }
}
