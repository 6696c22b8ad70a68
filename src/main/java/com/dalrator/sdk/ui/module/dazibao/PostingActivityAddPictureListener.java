/*
 * Starts adding a picture from a button: it hides the face tool panel first, then passes the
 * current image count to addPicture as the next slot index.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;

class PostingActivityAddPictureListener implements View.OnClickListener {
    final PostingActivity activity;

    PostingActivityAddPictureListener(PostingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideFaceToolView();
        int size = activity.imagesUrl.size();
        activity.addPicture(size);
    }
}
