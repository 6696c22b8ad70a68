/*
 * Dials the phone number that the bidding module holds when its call view is clicked.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.IsNumeric;

class WuliushijieBiddingCallListener implements View.OnClickListener {
    final WuliushijieBidding module;

    WuliushijieBiddingCallListener(WuliushijieBidding module) {
        this.module = module;
    }

    /**
     * Nothing happens on a quick second click, on a null or empty number, or when the rest of the
     * number is not numeric; for example, a leading '+' followed by digits passes.
     */
    public void onClick(View v) {
        // only the characters after the first one are checked to be numeric
        if (AvoidDoubleClick.clickAble() && this.module.currentPhoneNumber != null && this.module.currentPhoneNumber.length() > 0 && IsNumeric.isNumeric(this.module.currentPhoneNumber.substring(1, this.module.currentPhoneNumber.length()))) {
            DalratorConfSetting.call(this.module.currentPhoneNumber, this.module.context);
        }
    }
}
