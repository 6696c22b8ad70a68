/*
 * On submit, if AvoidDoubleClick allows the click and checkCompleteBeforeSubmit passes, both the
 * booth release and the picture modify requests are started, and their replies meet in the shared
 * counter.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class MMReleaseMerchantsModuleSubmitListener implements View.OnClickListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleSubmitListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onClick(View v) {
    if ((AvoidDoubleClick.clickAble()) && (this.module.checkCompleteBeforeSubmit())) {
      this.module.releaseBooth();
      this.module.modifyMerchantsPicture();
    }
  }
}
