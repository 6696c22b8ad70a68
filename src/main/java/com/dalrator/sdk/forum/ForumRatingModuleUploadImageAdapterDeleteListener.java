/*
 * Delete button of one cell in the upload grid; it looks up the image path at its cell position in
 * the module's list and asks the module to show the delete confirmation.
 */
package com.dalrator.sdk.forum;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class ForumRatingModuleUploadImageAdapterDeleteListener implements View.OnClickListener {
    final ForumRatingModule.UploadImageAdapter adapter;
    /**
     * Captured when the listener is built and read at tap time, so it must still index the
     * intended path in imagesUrl.
     */
    private final int position;

    ForumRatingModuleUploadImageAdapterDeleteListener(ForumRatingModule.UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            this.adapter.module.showDeleteImgDialog((String) this.adapter.module.imagesUrl.get(this.position));
        }
    }
}
