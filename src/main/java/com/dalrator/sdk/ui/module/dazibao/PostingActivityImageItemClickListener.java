/*
 * Handles taps on the posting screen's image grid. The grid holds one cell per stored image plus a
 * trailing add cell, and only a tap on that trailing cell starts adding a picture.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class PostingActivityImageItemClickListener implements AdapterView.OnItemClickListener {
    final PostingActivity activity;

    PostingActivityImageItemClickListener(PostingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AvoidDoubleClick.clickAble()) {
            int size = activity.imagesUrl.size();
            AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + activity.IMG_count);
            // With 3 images stored, positions 0 to 2 are images and position 3 equals size, so
            // only that tap calls addPicture(3); taps on images do nothing here.
            if (position == size) {
                // the last cell is the "add picture" entry
                activity.addPicture(size);
            }
        }
    }
}
