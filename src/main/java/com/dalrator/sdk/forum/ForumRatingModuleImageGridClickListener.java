/*
 * Handles taps on the grid of attached images, opening the module's picker action sheet when the
 * trailing add cell is tapped and refusing once three images are attached.
 */
package com.dalrator.sdk.forum;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class ForumRatingModuleImageGridClickListener implements AdapterView.OnItemClickListener {
    final ForumRatingModule module;

    ForumRatingModuleImageGridClickListener(ForumRatingModule module) {
        this.module = module;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AvoidDoubleClick.clickAble()) {
            // Image cells take positions 0 to size-1, so the add cell sits at position size; with
            // two images, for example, it is position 2. Taps on image cells do nothing here.
            int size = this.module.imagesUrl.size();
            AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + 3);
            // the cell after the last image is the "add image" cell
            if (position == size) {
                // With three images the add cell is position 3, and a toast is shown instead of
                // the picker.
                if (size == 3) {
                    AyLog.d("UploadInfo", "已经添加了3张图片");
                    Toast.makeText(this.module.getContext(), "已经添加了3张图片", 0).show();
                    return;
                }
                this.module.showActionSheet();
            }
        }
    }
}
