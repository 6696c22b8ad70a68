package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class WuliushijieBidding$5 implements View.OnClickListener {
    final WuliushijieBidding this$0;

    WuliushijieBidding$5(WuliushijieBidding this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            try {
                this.this$0.sendBiddingRequest("Do not hesitate, go!", MousekeTools.checkDouble(Double.valueOf(Double.parseDouble(this.this$0.submitPrice.getText().toString())), 2));
            } catch (Exception e) {
                Toast.makeText(this.this$0.context, "请输入正确的竞标价格", 0).show();
            }
        }
    }
}
