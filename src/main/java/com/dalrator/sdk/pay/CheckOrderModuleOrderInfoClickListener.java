/*
 * Routes a tap on a row of the order summary list to the matching editor in CheckOrderModule,
 * chosen by the row's label text, only when AvoidDoubleClick.clickAble() allows the click.
 */
package com.dalrator.sdk.pay;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CheckOrderModuleOrderInfoClickListener
  implements AdapterView.OnItemClickListener
{
  final CheckOrderModule module;

  CheckOrderModuleOrderInfoClickListener(CheckOrderModule module)
  {
    this.module = module;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    if (AvoidDoubleClick.clickAble())
    {
      String currentType = ((CheckOrderModule.OrderInfoKeyValue)this.module.cfList.get(position)).name;
      // Labels are matched exactly: payment method, delivery time, choose school, invoice info;
      // any other row does nothing.
      if (currentType.equals("支付方式"))
        this.module.editPayWay();
      else if (currentType.equals("送货时间"))
        this.module.editPostTime();
      else if (currentType.equals("选择学校"))
        this.module.editChooseSchool();
      else if (currentType.equals("发票信息"))
        this.module.editInvoiceInfo();
    }
  }
}
