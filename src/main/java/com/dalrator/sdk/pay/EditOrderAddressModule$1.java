package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class EditOrderAddressModule$1
  implements View.OnClickListener
{
  final EditOrderAddressModule this$0;

  EditOrderAddressModule$1(EditOrderAddressModule module)
  {
    this.this$0 = module;
  }

  @Override
  public void onClick(View v)
  {
    if (AvoidDoubleClick.clickAble())
      this.this$0.saveNewAddress();
  }
}
