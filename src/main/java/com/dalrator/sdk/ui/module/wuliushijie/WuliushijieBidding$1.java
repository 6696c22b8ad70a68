package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.UpdateUiHander;

class WuliushijieBidding$1 implements UpdateUiHander.UpdateUiListener {
    final WuliushijieBidding this$0;

    WuliushijieBidding$1(WuliushijieBidding this$0) {
        this.this$0 = this$0;
    }

    public void onUpdateUi() {
        this.this$0.updateMainUi();
    }
}
