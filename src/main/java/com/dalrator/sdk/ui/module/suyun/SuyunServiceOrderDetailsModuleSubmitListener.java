/*
 * Click handler for the submit button that branches on login and role. Without a login it opens
 * LoginUiActivity with loginFromClickBtn set. A driver uploads the order photos until exactly two
 * exist, then calls modifyShippingStatus14. Anyone else calls orderSuccess unless the order's
 * serviceStatus is 30.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

class SuyunServiceOrderDetailsModuleSubmitListener implements View.OnClickListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleSubmitListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            if (!DalratorLoginAdapter.hasLogin()) {
                Intent loginIntent = new Intent();
                // The static flag is set before the activity starts, so it is already in place
                // when the login screen opens.
                LoginUiActivity.loginFromClickBtn = true;
                loginIntent.setClass(this.module.context, LoginUiActivity.class);
                this.module.context.startActivity(loginIntent);
            } else if (SuyunServiceOrderDetailsModule.isSiji()) {
                // The driver branch needs suyunOrderCurrentState to be loaded; it is read without
                // a null check.
                if (this.module.suyunOrderCurrentState.orderImages == null || this.module.suyunOrderCurrentState.orderImages.size() != 2) {
                    this.module.uploadFile();
                } else {
                    this.module.modifyShippingStatus14();
                }
            } else if (SuyunServiceOrderDetailsModule.currentOrderInfo == null || SuyunServiceOrderDetailsModule.currentOrderInfo.serviceStatus != 30) {
                this.module.orderSuccess();
            }
        }
    }
}
