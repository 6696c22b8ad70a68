/*
 * Closes the image preview dialog opened by ImagePreviewClickListener when the previewed image
 * inside it is tapped.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.AlertDialog;
import android.view.View;

class ImagePreviewDismissListener implements View.OnClickListener {
    private final AlertDialog dialog;
    final ImagePreviewClickListener outer;

    ImagePreviewDismissListener(ImagePreviewClickListener outer, AlertDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
