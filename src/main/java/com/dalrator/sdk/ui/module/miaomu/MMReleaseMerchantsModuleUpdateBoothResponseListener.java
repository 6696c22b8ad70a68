/*
 * Saves the booth JSON this listener was built with as the user's merchant info once the booth
 * update request succeeds; a failure does nothing.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;

import com.dalrator.sdk.ui.module.task.BaseTask;

class MMReleaseMerchantsModuleUpdateBoothResponseListener implements BaseTask.ResponseListener {
  private final Context context;
  private final String boothInfo;
  
  MMReleaseMerchantsModuleUpdateBoothResponseListener(Context context, String boothInfo) {
    this.context = context;
    this.boothInfo = boothInfo;
  }

  @Override
  public void onFailed(String content) {
  }
  
  @Override
  public void onSuccess(String content) {
    MMReleaseMerchantsModule.saveMyMerchantsInfo(context, boothInfo);
  }
}
