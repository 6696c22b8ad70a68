/*
 * After a click on the dialog that reports a failed bid payment, removes the last activity from
 * ActivityStack.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieChooseBidPayFailedDialogListener implements AyDialog.AyDialogListener {
  final WuliushijieChooseBidAlipayListener listener;
  
  WuliushijieChooseBidPayFailedDialogListener(WuliushijieChooseBidAlipayListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void afterClick() {
    ActivityStack.removeLast();
  }
}
