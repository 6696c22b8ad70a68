/*
 * Shows a full-size preview of one uploaded image in a dialog that closes when the image is
 * tapped.
 */
package com.dalrator.sdk.ui.module.rate;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dalrator.sdk.tools.imagecache.WebImageCache;

class RateWithImageModuleUploadImageAdapterPreviewListener implements View.OnClickListener {
    final RateWithImageModule.UploadImageAdapter adapter;
    private final int position;

    RateWithImageModuleUploadImageAdapterPreviewListener(RateWithImageModule.UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        // Declared final so the tap handler below can dismiss this same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this.adapter.module.context).create();
        ImageView imageView = new ImageView(this.adapter.module.context);
        // The bitmap is read from WebImageCache using the path at this position in imagesUrl,
        // looked up at click time.
        Bitmap readBitMap = WebImageCache.readBitMap((String) this.adapter.module.imagesUrl.get(this.position));
        imageView.setImageBitmap(readBitMap);
        // Zero spacing on all four sides makes the image fill the dialog.
        dialog.setView(imageView, 0, 0, 0, 0);
        dialog.show();
        // The dismiss-on-tap handler is set after show(); the dialog is already visible by then.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
