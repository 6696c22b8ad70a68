/*
 * Asks the user to confirm a phone call to the rated user and places the call only after they
 * agree.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.AyDialog;

class RateWithImageModuleCallListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleCallListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            // A new AyDialog is built on every accepted click, using the module's context.
            AyDialog dialog = new AyDialog(this.module.context);
            dialog.show("温馨提示", "您确定拨打" + RateWithImageModule.rateUserInfo.getPhone() + "吗?");
            dialog.setListener(new AyDialog.AyDialogListener() {
                public void afterClick() {
                    // The number is read again from the static rateUserInfo when the user
                    // confirms, not captured when the dialog opened.
                    DalratorConfSetting.call(RateWithImageModule.rateUserInfo.getPhone(), module.context);
                }
            });
        }
    }
}
