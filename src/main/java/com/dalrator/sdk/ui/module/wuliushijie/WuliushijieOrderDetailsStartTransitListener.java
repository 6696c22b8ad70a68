/*
 * Start-transit button. After the double-click guard it shows a notice dialog, and the order-state
 * update starts only from that dialog's confirm step.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsStartTransitListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsStartTransitListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            AyDialog ay = new AyDialog(this.details.context);
            ay.show("\u6e29\u99a8\u63d0\u793a", "\u53ea\u6709\u60a8\u63a5\u8d27\u540e\uff0c\u65b9\u53ef\u70b9\u51fb\u5f00\u59cb\u8fd0\u8f93");
            // The listener is set after show and holds this object, so the confirm step can reach
            // details.context and taskTag.
            ay.setListener(new WuliushijieOrderDetailsStartTransitConfirmListener(this));
        }
    }
}
