/*
 * Confirms removal of one attached image from the delete dialog: the path leaves the module's
 * image list, its cached file is deleted, and the grid adapter is told to redraw.
 */
package com.dalrator.sdk.forum;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class ForumRatingModuleDeleteImageListener implements DialogInterface.OnClickListener {
    final ForumRatingModule module;
    private final String imagePath;

    ForumRatingModuleDeleteImageListener(ForumRatingModule module, String imagePath) {
        this.module = module;
        this.imagePath = imagePath;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            // The dialog closes first, and the adapter refresh comes last so that the grid is
            // rebuilt from the already shortened list.
            dialog.dismiss();
            this.module.imagesUrl.remove(this.imagePath);
            this.module.deleteImgCache(this.imagePath);
            this.module.imageAdapter.notifyDataSetChanged();
        }
    }
}
