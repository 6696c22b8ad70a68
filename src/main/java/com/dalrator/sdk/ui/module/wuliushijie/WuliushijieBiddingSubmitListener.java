/*
 * Sends the bid price typed into the bidding module, together with a fixed message, through
 * sendBiddingRequest.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class WuliushijieBiddingSubmitListener implements View.OnClickListener {
    final WuliushijieBidding module;

    WuliushijieBiddingSubmitListener(WuliushijieBidding module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // Any exception thrown here, including a parse failure on empty or unreadable text,
            // ends in a toast asking for a correct bidding price.
            try {
                this.module.sendBiddingRequest("Do not hesitate, go!", MousekeTools.checkDouble(Double.valueOf(Double.parseDouble(this.module.submitPrice.getText().toString())), 2));
            } catch (Exception e) {
                Toast.makeText(this.module.context, "请输入正确的竞标价格", 0).show();
            }
        }
    }
}
