/*
 * Shows an attached image in a dialog when its cell is tapped, loading the bitmap through
 * WebImageCache from the path stored at this cell's position in the module's list.
 */
package com.dalrator.sdk.forum;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.dalrator.sdk.tools.imagecache.WebImageCache;

class ForumRatingModuleUploadImageAdapterPreviewListener implements View.OnClickListener {
    final ForumRatingModule.UploadImageAdapter adapter;
    private final int position;

    ForumRatingModuleUploadImageAdapterPreviewListener(ForumRatingModule.UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(this.adapter.module.context).create();
        ImageView image = new ImageView(this.adapter.module.context);
        image.setImageBitmap(WebImageCache.readBitMap((String) this.adapter.module.imagesUrl.get(this.position)));
        // Zero spacing on all four sides lets the image view take the whole dialog content area.
        dialog.setView(image, 0, 0, 0, 0);
        dialog.show();
        // Tapping the image itself closes the preview through ImagePreviewDismissListener.
        image.setOnClickListener(new ImagePreviewDismissListener(this, dialog));
    }
}
