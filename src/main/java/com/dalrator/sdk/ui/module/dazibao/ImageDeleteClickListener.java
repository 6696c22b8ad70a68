/*
 * Click handler for one image slot that asks the posting screen to confirm deleting the image path
 * stored at that slot's position.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class ImageDeleteClickListener implements View.OnClickListener {
    private final int position;
    final PostingActivity.UploadImageAdapter adapter;

    ImageDeleteClickListener(PostingActivity.UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Proceeds only when AvoidDoubleClick.clickAble() allows it; the path is looked up at
        // click time, so imagesUrl must still hold this index.
        if (AvoidDoubleClick.clickAble()) {
            adapter.activity.showDeleteDazibaoDialog((String) adapter.activity.imagesUrl.get(position));
        }
    }
}
