package com.dalrator.sdk.forum;

import android.app.AlertDialog;
import android.view.View;

class ImagePreviewDismissListener implements View.OnClickListener {
    final ForumRatingModuleUploadImageAdapterClosure outer;
    private final AlertDialog dialog;

    ImagePreviewDismissListener(ForumRatingModuleUploadImageAdapterClosure outer, AlertDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
