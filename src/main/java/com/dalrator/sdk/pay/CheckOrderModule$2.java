package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CheckOrderModule$2
  implements View.OnClickListener
{
  final CheckOrderModule this$0;

  CheckOrderModule$2(CheckOrderModule module)
  {
    this.this$0 = module;
  }

  @Override
  public void onClick(View view)
  {
    if (AvoidDoubleClick.clickAble())
      this.this$0.editReceiveAddress();
  }
}
