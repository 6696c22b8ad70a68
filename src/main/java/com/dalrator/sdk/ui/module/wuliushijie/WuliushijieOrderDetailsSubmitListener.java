/*
 * Submit button with three outcomes after the double-click guard. A user who is not logged in is
 * sent to LoginUiActivity with loginFromClickBtn set. A logged-in user for whom
 * isSijiOnWuliushijie is true goes straight to details.uploadFile, and any other logged-in user
 * first sees a confirmation dialog whose confirm step calls details.orderSuccess.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyDialog;

class WuliushijieOrderDetailsSubmitListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsSubmitListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            if (!DalratorLoginAdapter.hasLogin()) {
                Intent toLogin = new Intent();
                // The static flag is set before the login activity starts.
                LoginUiActivity.loginFromClickBtn = true;
                toLogin.setClass(this.details.context, LoginUiActivity.class);
                this.details.context.startActivity(toLogin);
            } else {
                // The flag is set in both logged-in branches, before the upload or the dialog, so
                // it stays raised even if the dialog is never confirmed.
                SuyunOrderListModule.Just_submit_an_order = true;
                if (WuliushijieTools.isSijiOnWuliushijie()) {
                    this.details.uploadFile();
                } else {
                    AyDialog info = new AyDialog(this.details.context);
                    info.show("\u6e29\u99a8\u63d0\u793a", "\u60a8\u786e\u8ba4\u5378\u8d27\u540e\uff0c\u5e73\u53f0\u76f4\u63a5\u5c06\u6b3e\u9879\u8f6c\u5165\u8f66\u4e3b\u8d26\u6237");
                    info.setListener(new WuliushijieOrderDetailsUnloadConfirmListener(this));
                }
            }
        }
    }
}
