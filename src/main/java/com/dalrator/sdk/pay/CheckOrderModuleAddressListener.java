/*
 * Click handler that asks the owning CheckOrderModule to edit the receiving address whenever
 * AvoidDoubleClick.clickAble() allows the click.
 */
package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CheckOrderModuleAddressListener
  implements View.OnClickListener
{
  final CheckOrderModule module;

  CheckOrderModuleAddressListener(CheckOrderModule module)
  {
    this.module = module;
  }

  @Override
  public void onClick(View view)
  {
    if (AvoidDoubleClick.clickAble())
      this.module.editReceiveAddress();
  }
}
