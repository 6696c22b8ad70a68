/*
 * Click handler for the confirm button that runs EditOrderAddressModule.saveNewAddress whenever
 * AvoidDoubleClick.clickAble() allows the click.
 */
package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class EditOrderAddressModuleSaveListener
  implements View.OnClickListener
{
  final EditOrderAddressModule module;

  EditOrderAddressModuleSaveListener(EditOrderAddressModule module)
  {
    this.module = module;
  }

  @Override
  public void onClick(View v)
  {
    if (AvoidDoubleClick.clickAble())
      this.module.saveNewAddress();
  }
}
