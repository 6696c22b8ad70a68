/*
 * Reports the result of the order-image upload in a dialog stored on the details screen. A JSON
 * reply with err equal to 0 shows a pinned dialog with no cancel button, whose confirm step moves
 * on to the shipment-state update. Any other err value, or a transport failure, shows a plain
 * failure dialog instead.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class WuliushijieOrderDetailsOrderImagesUploadListener implements UploadFilesAndMapTask.SubsidyUploadListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsOrderImagesUploadListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onSuccess(String response) {
        // The dialog is created and stored before parsing. It replaces any earlier dialog on
        // details, even when nothing ends up shown.
        this.details.ayDialog = new AyDialog(this.details.context);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without an err key returns with no dialog shown. For example, {"ok":1} shows
            // nothing, while {"err":3} reaches the failure dialog below.
            if (!jsonObject.has("err")) {
                return;
            }
            if (jsonObject.getInt("err") == 0) {
                this.details.ayDialog.show("\u6e29\u99a8\u63d0\u793a", "\u4e0a\u4f20\u6210\u529f");
                // Pinning the dialog and hiding cancel leaves confirm as the only visible choice,
                // and confirm leads to the state update set just below.
                this.details.ayDialog.dialogNeverDismiss();
                this.details.ayDialog.hideCancelBtn();
                this.details.ayDialog.setListener(new WuliushijieOrderDetailsUploadDoneListener(this));
                return;
            }
            this.details.ayDialog.show("\u6e29\u99a8\u63d0\u793a", "\u4e0a\u4f20\u5931\u8d25");
        } catch (JSONException e) {
            // Malformed JSON only prints the stack trace, so the user sees no dialog.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed() {
        this.details.ayDialog = new AyDialog(this.details.context);
        this.details.ayDialog.show("\u6e29\u99a8\u63d0\u793a", "\u4e0a\u4f20\u5931\u8d25");
    }
}
