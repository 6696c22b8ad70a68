/*
 * Handles the submit button of the clean order screen. When at least one shop is bought and both
 * time checks on the module pass, it stores the joined date and time text in
 * CleanOrder.orderPickupTime. Next it either sends a user who is not logged in to LoginUiActivity,
 * or saves the order comment and starts payment with a new progress dialog.
 */
package com.dalrator.sdk.ui.module.clean;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

class CleanOrderModuleSubmitListener implements View.OnClickListener {
    CleanOrderModuleSubmitListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            // All three conditions must hold. Because of short-circuiting, checkSetTime runs only
            // when the buy list is non-empty, and chooseTimeIsRight only when checkSetTime returns
            // true.
            if (ShoppingPeople.shoppingPeople.getBuyShops().size() != 0 && this.owner.checkSetTime() && this.owner.chooseTimeIsRight()) {
                StringBuffer stringBuffer = new StringBuffer();
                // The date and time texts are joined with no separator.
                stringBuffer.append(this.owner.getDate_context.getText().toString()).append(this.owner.getTime_context.getText().toString());
                CleanOrder.orderPickupTime = stringBuffer.toString();
                // The pickup time is already stored at this point. Without a login,
                // loginFromClickBtn is set and the login screen opens instead of payment, and the
                // comment field is left untouched.
                if (!DalratorLoginAdapter.hasLogin()) {
                    Intent intent = new Intent();
                    LoginUiActivity.loginFromClickBtn = true;
                    intent.setClass(this.owner.context, LoginUiActivity.class);
                    this.owner.context.startActivity(intent);
                    return;
                }
                ShoppingPeople.order_comment = this.owner.commentContext.getText().toString().trim();
                this.owner.commentContext.setText("");
                // The new dialog is stored on the module before being passed to payForGoods.
                this.owner.dialog = new CustomProgressDialog(this.owner.context, 0);
                ShoppingPeople.shoppingPeople.payForGoods(this.owner.context, this.owner.dialog);
            }
        }
    }
  private final CleanOrderModule owner;
}
