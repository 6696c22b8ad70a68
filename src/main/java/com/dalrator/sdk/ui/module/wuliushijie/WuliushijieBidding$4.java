package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.IsNumeric;

class WuliushijieBidding$4 implements View.OnClickListener {
    final WuliushijieBidding this$0;

    WuliushijieBidding$4(WuliushijieBidding this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        // only the characters after the first one are checked to be numeric
        if (AvoidDoubleClick.clickAble() && this.this$0.currentPhoneNumber != null && this.this$0.currentPhoneNumber.length() > 0 && IsNumeric.isNumeric(this.this$0.currentPhoneNumber.substring(1, this.this$0.currentPhoneNumber.length()))) {
            DalratorConfSetting.call(this.this$0.currentPhoneNumber, this.this$0.context);
        }
    }
}
