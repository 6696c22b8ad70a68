/*
 * Shows a full preview of one uploaded image in a borderless dialog. The bitmap comes from
 * WebImageCache.readBitMap, using the path stored in imagesUrl at the adapter position. Tapping
 * the previewed image closes the dialog through ImagePreviewDismissListener.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.dalrator.sdk.tools.imagecache.WebImageCache;

class ImagePreviewClickListener implements View.OnClickListener {
    private final int position;
    final PostingActivity.UploadImageAdapter adapter;

    ImagePreviewClickListener(PostingActivity.UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(adapter.context).create();
        ImageView view = new ImageView(adapter.context);
        view.setImageBitmap(WebImageCache.readBitMap((String) adapter.activity.imagesUrl.get(position)));
        // Zero spacing on all four sides lets the image fill the dialog.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        // The listener holds this dialog, so a tap on the image dismisses the dialog that shows
        // it.
        view.setOnClickListener(new ImagePreviewDismissListener(this, dialog));
    }
}
