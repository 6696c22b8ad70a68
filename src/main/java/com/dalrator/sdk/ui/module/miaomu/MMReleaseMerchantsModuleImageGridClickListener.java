/*
 * Handles taps on the image grid. Only a tap on the cell just past the last image (position equal
 * to the imagesUrl size) acts: it shows the picture action sheet, unless IMG_count images are
 * already present, in which case a toast says so.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;

class MMReleaseMerchantsModuleImageGridClickListener implements AdapterView.OnItemClickListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleImageGridClickListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Nothing happens unless AvoidDoubleClick.clickAble() allows it; currentAction 1 marks picture
    // selection, and toast duration 0 is Toast.LENGTH_SHORT.
    if (AvoidDoubleClick.clickAble()) {
      this.module.currentAction = 1;
      int size = this.module.imagesUrl.size();
      AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + this.module.IMG_count);
      if (position == size) {
        if (size == this.module.IMG_count) {
          AyLog.d("UploadInfo", "已经添加了" + this.module.IMG_count + "张图片");
          Toast.makeText(this.module.getContext(), "已经添加了" + this.module.IMG_count + "张图片", 0).show();
          return;
        }
        this.module.showActionSheet();
      }
    }
  }
}
