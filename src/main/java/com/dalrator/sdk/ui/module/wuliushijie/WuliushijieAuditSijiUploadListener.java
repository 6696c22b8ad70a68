/*
 * Reports the end of the driver's audit upload in a dialog kept on the audit module's ayDialog
 * field.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieAuditSijiUploadListener implements UploadFilesAndMapTask.SubsidyUploadListener {
    final WuliushijieAudit_siji module;

    WuliushijieAuditSijiUploadListener(WuliushijieAudit_siji module) {
        this.module = module;
    }

    public void onSuccess(String response) {
        this.module.ayDialog = new AyDialog(this.module.context);
        this.module.ayDialog.setListener(new WuliushijieAuditSijiUploadDoneDialogListener(this));
        // A response that AyResponseTool reads as an error still arrives in onSuccess, so it gets
        // the failure text in a dialog that can be dismissed.
        if (AyResponseTool.hasError(response)) {
            this.module.ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
            return;
        }
        this.module.ayDialog.show("温馨提示", "资料上传成功，请等待审核结果");
        // On success the dialog cannot be dismissed and loses its cancel button, which leaves the
        // click to the upload-done listener.
        this.module.ayDialog.dialogNeverDismiss();
        this.module.ayDialog.hideCancelBtn();
    }

    public void onFailed() {
        // A failed upload gets a dialog with no listener.
        this.module.ayDialog = new AyDialog(this.module.context);
        this.module.ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
    }
}
