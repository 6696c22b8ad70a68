/*
 * Handles taps on the image grid; only the cell just past the last image counts, and it opens the
 * picture action sheet unless three images are already attached.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class RateWithImageModuleImageGridClickListener implements AdapterView.OnItemClickListener {
    final RateWithImageModule module;

    RateWithImageModuleImageGridClickListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (AvoidDoubleClick.clickAble()) {
            int size = module.imagesUrl.size();
            AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + 3);
            // The add cell sits at index size; taps on existing images (position < size) do
            // nothing here.
            if (position == size) {
                // With size 3 and position 3 a short toast (duration 0) is shown and the sheet
                // stays closed; with size 2 and position 2 the sheet opens.
                if (size == 3) {
                    AyLog.d("UploadInfo", "已经添加了3张图片");
                    Toast.makeText(module.getContext(), "已经添加了3张图片", 0).show();
                    return;
                }
                module.showActionSheet();
            }
        }
    }
}
