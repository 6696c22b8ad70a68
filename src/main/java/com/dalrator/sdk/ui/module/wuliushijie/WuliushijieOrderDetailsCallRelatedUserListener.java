/*
 * Click handler that, once the double-click guard allows it, opens a call dialog for the phone of
 * the related user in the details screen's latest order state.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsCallRelatedUserListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsCallRelatedUserListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // suyunOrderCurrentState is assigned by the order-state response listener; it and its
            // suyunRelatedUser are read here without a null check.
            AyDialog.showCallPhoneDialog(this.details.context, this.details.suyunOrderCurrentState.suyunRelatedUser.getPhone());
        }
    }
}
