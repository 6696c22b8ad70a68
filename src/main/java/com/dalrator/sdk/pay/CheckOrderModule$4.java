package com.dalrator.sdk.pay;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CheckOrderModule$4
  implements AdapterView.OnItemClickListener
{
  final CheckOrderModule this$0;

  CheckOrderModule$4(CheckOrderModule module)
  {
    this.this$0 = module;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    if (AvoidDoubleClick.clickAble())
    {
      String currentType = ((CheckOrderModule.OrderInfoKeyValue)this.this$0.cfList.get(position)).name;
      if (currentType.equals("支付方式"))
        this.this$0.editPayWay();
      else if (currentType.equals("送货时间"))
        this.this$0.editPostTime();
      else if (currentType.equals("选择学校"))
        this.this$0.editChooseSchool();
      else if (currentType.equals("发票信息"))
        this.this$0.editInvoiceInfo();
    }
  }
}
