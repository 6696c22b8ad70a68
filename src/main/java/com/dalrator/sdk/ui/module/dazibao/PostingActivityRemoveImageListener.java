/*
 * Confirm handler of the delete-image dialog: it removes the given path from the activity's image
 * list, drops its cached copy, refreshes the grid and then rechecks whether any images remain.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class PostingActivityRemoveImageListener implements DialogInterface.OnClickListener {
    private final String absolutePath;
    final PostingActivity activity;

    PostingActivityRemoveImageListener(PostingActivity activity, String absolutePath) {
        this.activity = activity;
        this.absolutePath = absolutePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            dialog.dismiss();
            // The path is matched by value, not by index, and the adapter is notified only after
            // the list has shrunk so the grid redraws from the updated list.
            activity.imagesUrl.remove(absolutePath);
            activity.deleteImgCache(absolutePath);
            activity.imageAdapter.notifyDataSetChanged();
            activity.checkHasImgs();
        }
    }
}
