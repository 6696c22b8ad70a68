/*
 * Closes the image preview dialog when the previewed image is tapped; it keeps a reference to the
 * preview listener that created it, but onClick uses only the dialog.
 */
package com.dalrator.sdk.forum;

import android.app.AlertDialog;
import android.view.View;

class ImagePreviewDismissListener implements View.OnClickListener {
    final ForumRatingModuleUploadImageAdapterPreviewListener outer;
    private final AlertDialog dialog;

    ImagePreviewDismissListener(ForumRatingModuleUploadImageAdapterPreviewListener outer, AlertDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
