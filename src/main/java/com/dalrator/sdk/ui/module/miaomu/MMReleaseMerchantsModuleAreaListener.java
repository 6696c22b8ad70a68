/*
 * Opens the city chooser when the area field is tapped, starting it for a result under
 * DazibaoModule.RESULT_MM_choose_city so the module's result handling can match the reply.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;

class MMReleaseMerchantsModuleAreaListener implements View.OnClickListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleAreaListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onClick(View v) {
    // currentAction 2 marks the area pick; the module's context must be a FragmentActivity,
    // because it is cast to one to start the chooser.
    this.module.currentAction = 2;
    this.module.intent = new Intent();
    this.module.intent.setClass(this.module.context, Wlsj_ChooseCityActivity.class);
    ((FragmentActivity)this.module.context).startActivityForResult(
      this.module.intent, DazibaoModule.RESULT_MM_choose_city);
  }
}
