package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieBidding$6$2 implements AyDialog.AyDialogListener {
    final WuliushijieBidding$6 this$1;

    WuliushijieBidding$6$2(WuliushijieBidding$6 this$1) {
        this.this$1 = this$1;
    }

    public void afterClick() {
        ActivityStack.removeLast();
    }
}
