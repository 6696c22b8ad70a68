/*
 * Finishes loading the release form after the booth: it records whether the server already has
 * categories, then fills the UI from currentMerchants and shows only its first image.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class MMReleaseMerchantsModuleCategoryResponseListener implements BaseTask.ResponseListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleCategoryResponseListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onFailed(String content) {
  }
  
  @Override
  public void onSuccess(String content) {
    try {
      JSONArray categories = new JSONArray(content);
      // hasReleaseCategory later decides whether releasing a booth also posts a category; a
      // nonempty array means one exists.
      if (categories.length() > 0) {
        this.module.hasReleaseCategory = true;
      } else {
        this.module.hasReleaseCategory = false;
      }
      if(this.module.currentMerchants != null){
        this.module.updateUiWithBooth(this.module.currentMerchants);
        List<MerchantsImage> imageList = this.module.currentMerchants.getImages();
        // Only the first image is copied into a fresh list for the adapter; with no images the
        // adapter is left as it was.
        int size = imageList.size();
        if(size > 0){
          List<MerchantsImage> imagesList = new ArrayList<MerchantsImage>();
          imagesList.add(imageList.get(0));
          this.module.imageAdapter.setImageList(imagesList);
          this.module.imageAdapter.notifyDataSetChanged();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
