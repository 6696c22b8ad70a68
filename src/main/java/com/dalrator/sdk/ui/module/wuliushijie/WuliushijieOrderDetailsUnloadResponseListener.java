/*
 * Handles the unload request reply. A reply without an error sets the list flag and shows a
 * completion dialog whose confirm step moves the screen to rating. An error reply shows a
 * different notice dialog, and a request failure shows a failure dialog.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsUnloadResponseListener implements BaseTask.ResponseListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsUnloadResponseListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onSuccess(String s) {
        // hasError is the only check, so every error reply, whatever its cause, gets the same
        // second dialog.
        if (!AyResponseTool.hasError(s)) {
            SuyunOrderListModule.Just_submit_an_order = true;
            AyDialog ok = new AyDialog(this.details.context);
            // Here the listener is set before show, unlike the other dialogs in this package,
            // which set it afterwards.
            ok.setListener(new WuliushijieOrderDetailsUnloadDoneListener(this));
            ok.show("\u6e29\u99a8\u63d0\u793a", "\u5378\u8d27\u5b8c\u6210");
            return;
        }
        AyDialog dialog = new AyDialog(this.details.context);
        dialog.show("\u6e29\u99a8\u63d0\u793a", "\u8f66\u4e3b\u8fd8\u672a\u5f00\u59cb\u8fd0\u8f93\uff0c\u65e0\u6cd5\u5b8c\u6210\u5378\u8d27\u64cd\u4f5c");
    }

    @Override
    public void onFailed(String s) {
        AyDialog dialog = new AyDialog(this.details.context);
        dialog.show("\u6e29\u99a8\u63d0\u793a", "\u63d0\u4ea4\u5931\u8d25");
    }
}
