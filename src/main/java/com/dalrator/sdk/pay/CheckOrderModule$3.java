package com.dalrator.sdk.pay;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

class CheckOrderModule$3
  implements View.OnClickListener
{
  final CheckOrderModule this$0;

  CheckOrderModule$3(CheckOrderModule module)
  {
    this.this$0 = module;
  }

  @Override
  public void onClick(View view)
  {
    if (AvoidDoubleClick.clickAble() && ShoppingPeople.shoppingPeople.getBuyShops().size() != 0)
    {
      if (!DalratorLoginAdapter.hasLogin())
      {
        Intent gotologin = new Intent();
        LoginUiActivity.loginFromClickBtn = true;
        gotologin.setClass(this.this$0.context, LoginUiActivity.class);
        this.this$0.context.startActivity(gotologin);
      }
      else if (this.this$0.saveInvoice(true))
      {
        if ((CurrentApp.currentAppIsXiaoxiongyang()) && (ShoppingPeople.order_comment_choose_school.equals("")))
        {
          AyDialog alertDialog = new AyDialog(this.this$0.context);
          alertDialog.show("温馨提示", "请选择学校");
        }
        else
        {
          ShoppingPeople.order_comment = this.this$0.commentContext.getText().toString().trim();
          this.this$0.commentContext.setText("");
          if (this.this$0.cash_on_delivery)
          {
            if (ShoppingPeople.order_comment.equals(""))
              ShoppingPeople.order_comment = "货到付款";
            else
              ShoppingPeople.order_comment = ("货到付款 - " + ShoppingPeople.order_comment);
            ShoppingPeople.shoppingPeople.getOrderNumber(this.this$0.context, new CheckOrderModule$3$1(this));
          }
          else
          {
            this.this$0.dialog = new CustomProgressDialog(this.this$0.context, 0);
            ShoppingPeople.shoppingPeople.payForGoods(this.this$0.context, this.this$0.dialog);
          }
        }
      }
    }
  }
}
