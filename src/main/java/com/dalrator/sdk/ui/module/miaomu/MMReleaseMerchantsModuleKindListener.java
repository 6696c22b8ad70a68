/*
 * Opens the kind chooser under DazibaoModule.RESULT_MM_choose_kind, passing the text now in the
 * pingzhong field as the "MM_pingzhong" extra.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;

class MMReleaseMerchantsModuleKindListener implements View.OnClickListener {
  final MMReleaseMerchantsModule module;
  
  MMReleaseMerchantsModuleKindListener(MMReleaseMerchantsModule module) {
    this.module = module;
  }
  
  @Override
  public void onClick(View v) {
    // currentAction 4 marks the kind pick; the context is cast to FragmentActivity to start the
    // chooser.
    this.module.currentAction = 4;
    this.module.intent = new Intent();
    this.module.intent.putExtra("MM_pingzhong", this.module.pingzhong.getText().toString());
    this.module.intent.setClass(this.module.context, MMChooseKindActivity.class);
    ((FragmentActivity)this.module.context).startActivityForResult(this.module.intent, DazibaoModule.RESULT_MM_choose_kind);
  }
}
