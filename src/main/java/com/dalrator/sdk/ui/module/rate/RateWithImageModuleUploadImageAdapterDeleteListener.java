/*
 * Delete button on one upload-grid cell; it asks the module to confirm deleting the image at its
 * fixed position.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleUploadImageAdapterDeleteListener implements View.OnClickListener {
    final RateWithImageModule.UploadImageAdapter adapter;
    private final int position;

    RateWithImageModuleUploadImageAdapterDeleteListener(RateWithImageModule.UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // The path is looked up in imagesUrl at click time, using the position captured when
            // the listener was made.
            this.adapter.module.showDeleteImgDialog((String) this.adapter.module.imagesUrl.get(this.position));
        }
    }
}
