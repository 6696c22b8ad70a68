/*
 * Pay button handler. After the double-click guard it shows a confirmation dialog. A tap alone
 * does not start payment; payment starts only from the dialog's confirm step.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsPayListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsPayListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            AyDialog ay = new AyDialog(this.details.context);
            ay.show("\u6e29\u99a8\u63d0\u793a", "\u60a8\u786e\u8ba4\u8f66\u4e3b\u5df2\u88c5\u8f66\uff0c\u53bb\u652f\u4ed8\uff1f");
            // The listener is set after show. It receives this object so the payment chain can
            // reach details.context and goodsName.
            ay.setListener(new WuliushijieOrderDetailsPayConfirmListener(this));
        }
    }
}
