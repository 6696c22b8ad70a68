/*
 * Receives the result of uploading the order photos. Each callback replaces the module's ayDialog
 * with a fresh AyDialog. On "err" 0 it shows the notify button and a success message with only a
 * confirm button, and calls modifyShippingStatus14 once that button is pressed. Any other code, or
 * a transport failure, shows the upload-failed message.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class SuyunServiceOrderDetailsModuleOrderImagesUploadListener implements UploadFilesAndMapTask.SubsidyUploadListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleOrderImagesUploadListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onSuccess(String result) {
        this.module.ayDialog = new AyDialog(this.module.context);
        try {
            JSONObject responseJson = new JSONObject(result);
            // A reply without "err" shows nothing, even though a dialog object was already
            // created.
            if (responseJson.has("err")) {
                if (responseJson.getInt("err") == 0) {
                    // 0 is View.VISIBLE; the notify button appears only after the photos upload.
                    this.module.notifyBtn.setVisibility(0);
                    this.module.ayDialog.show("温馨提示", "上传成功");
                    this.module.ayDialog.hideCancelBtn();
                    // The status change waits until the user confirms the dialog, not until the
                    // reply arrives.
                    this.module.ayDialog.setListener(new AyDialog.AyDialogListener() {
                        @Override
                        public void afterClick() {
                            module.modifyShippingStatus14();
                        }
                    });
                } else {
                    this.module.ayDialog.show("温馨提示", "上传失败");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed() {
        this.module.ayDialog = new AyDialog(this.module.context);
        this.module.ayDialog.show("温馨提示", "上传失败");
    }
}
