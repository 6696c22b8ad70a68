package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieBidding$6 implements BaseTask.ResponseListener {
    final WuliushijieBidding this$0;

    WuliushijieBidding$6(WuliushijieBidding this$0) {
        this.this$0 = this$0;
    }

    public void onSuccess(String response) {
        AyDialog ayDialog = new AyDialog(this.this$0.context);
        ayDialog.show("温馨提示", "竞标成功");
        ayDialog.setListener(new WuliushijieBidding$6$1(this));
    }

    public void onFailed(String cause) {
        AyDialog ayDialog = new AyDialog(this.this$0.context);
        ayDialog.setListener(new WuliushijieBidding$6$2(this));
        if (AyResponseTool.hasError(cause)) {
            ayDialog.show("温馨提示", "竞标失败");
        }
    }
}
