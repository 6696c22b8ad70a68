/*
 * Handles taps on the image grid, where only the cell just past the last picked image reacts.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class YXBBGrowingUpModuleImageGridClickListener implements AdapterView.OnItemClickListener {
	final YXBBGrowingUpModule module;

	YXBBGrowingUpModuleImageGridClickListener(YXBBGrowingUpModule module) {
		this.module = module;
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!AvoidDoubleClick.clickAble())
			return;
		int i = this.module.imagesUrl.size();
		AyLog.d("UploadInfo", "size=>" + i + " position=>" + position
				+ " count=>" + this.module.IMG_count);
		// The reacting cell sits at index imagesUrl.size(), and taps on existing images do
		// nothing. For example, with IMG_count 3 and three images, tapping position 3 shows a
		// short toast; with two images, tapping position 2 opens the action sheet.
		if (position == i) {
			if (i == this.module.IMG_count) {
				AyLog.d("UploadInfo", "已经添加了" + this.module.IMG_count + "张图片");
				Toast.makeText(this.module.getContext(),
						"已经添加了" + this.module.IMG_count + "张图片", 0).show();
				return;
			}
			this.module.showActionSheet();
			return;
		}
	}
}
