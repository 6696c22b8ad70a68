package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieChooseBidClosure6x1x1 implements AyDialog.AyDialogListener {
  final WuliushijieChooseBidClosure6x1 outer;
  
  WuliushijieChooseBidClosure6x1x1(WuliushijieChooseBidClosure6x1 outer) {
    this.outer = outer;
  }
  
  @Override
  public void afterClick() {
    ActivityStack.removeLast();
  }
}
