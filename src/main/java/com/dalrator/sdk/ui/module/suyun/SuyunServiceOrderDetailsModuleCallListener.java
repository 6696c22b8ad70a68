/*
 * Click handler that dials the phone number of the order's related user through
 * DalratorConfSetting.call with the module's context; it does nothing until the module holds an
 * order state.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;

import com.dalrator.sdk.settings.DalratorConfSetting;

class SuyunServiceOrderDetailsModuleCallListener implements View.OnClickListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleCallListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        if (this.module.suyunOrderCurrentState != null) {
            String phone = this.module.suyunOrderCurrentState.suyunRelatedUser.getPhone();
            // A null or empty phone number skips the call with no message to the user.
            if (phone != null && !phone.equals("")) {
                DalratorConfSetting.call(phone, this.module.context);
            }
        }
    }
}
