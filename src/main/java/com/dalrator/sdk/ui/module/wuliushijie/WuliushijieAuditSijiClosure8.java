package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieAuditSijiClosure8 implements UploadFilesAndMapTask.SubsidyUploadListener {
    final WuliushijieAudit_siji this$0;

    WuliushijieAuditSijiClosure8(WuliushijieAudit_siji this$0) {
        this.this$0 = this$0;
    }

    public void onSuccess(String response) {
        this.this$0.ayDialog = new AyDialog(this.this$0.context);
        this.this$0.ayDialog.setListener(new WuliushijieAuditSijiClosure8x1(this));
        if (AyResponseTool.hasError(response)) {
            this.this$0.ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
            return;
        }
        this.this$0.ayDialog.show("温馨提示", "资料上传成功，请等待审核结果");
        this.this$0.ayDialog.dialogNeverDismiss();
        this.this$0.ayDialog.hideCancelBtn();
    }

    public void onFailed() {
        this.this$0.ayDialog = new AyDialog(this.this$0.context);
        this.this$0.ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
    }
}
