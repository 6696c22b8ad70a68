/*
 * Submits the order when the submit button is tapped, provided the cart is not empty and
 * AvoidDoubleClick.clickAble() allows the click. A user who is not logged in is sent to the login
 * screen instead, and nothing is submitted. Otherwise the invoice must save. The trimmed comment
 * then goes into the shared ShoppingPeople state, and the order either requests an order number
 * for cash on delivery or starts online payment with a progress dialog.
 */
package com.dalrator.sdk.pay;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

class CheckOrderModuleSubmitListener
  implements View.OnClickListener
{
  final CheckOrderModule module;

  CheckOrderModuleSubmitListener(CheckOrderModule module)
  {
    this.module = module;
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
        gotologin.setClass(this.module.context, LoginUiActivity.class);
        this.module.context.startActivity(gotologin);
      }
      else if (this.module.saveInvoice(true))
      {
        // For this one app a school choice is required; an empty shared choice stops submission
        // with an alert.
        if ((CurrentApp.currentAppIsXiaoxiongyang()) && (ShoppingPeople.order_comment_choose_school.equals("")))
        {
          AyDialog alertDialog = new AyDialog(this.module.context);
          alertDialog.show("温馨提示", "请选择学校");
        }
        else
        {
          ShoppingPeople.order_comment = this.module.commentContext.getText().toString().trim();
          this.module.commentContext.setText("");
          if (this.module.cash_on_delivery)
          {
            // The cash-on-delivery label is prefixed to the comment, e.g. "X" becomes "货到付款 - X",
            // and an empty comment becomes just the label.
            if (ShoppingPeople.order_comment.equals(""))
              ShoppingPeople.order_comment = "货到付款";
            else
              ShoppingPeople.order_comment = ("货到付款 - " + ShoppingPeople.order_comment);
            ShoppingPeople.shoppingPeople.getOrderNumber(this.module.context, new CheckOrderModuleCashOnDeliveryOrderListener(this));
          }
          else
          {
            this.module.dialog = new CustomProgressDialog(this.module.context, 0);
            ShoppingPeople.shoppingPeople.payForGoods(this.module.context, this.module.dialog);
          }
        }
      }
    }
  }
}
