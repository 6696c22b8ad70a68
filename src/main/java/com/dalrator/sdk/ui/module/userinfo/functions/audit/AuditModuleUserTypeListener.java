/*
 * Opens the user type action sheet only after the static hasCheckAuditInfo flag shows the
 * application notice was viewed. Until then, it shows a dialog asking the user to read the notice
 * first and attaches a listener built from this handler.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

import com.dalrator.sdk.ui.view.AyDialog;

class AuditModuleUserTypeListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleUserTypeListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        if(!(AuditModule.hasCheckAuditInfo)) {
            AyDialog dialog = new AyDialog(this.auditModule.context);
            dialog.show("温馨提示", "您在查看申请须知后才能完成如下步骤！");
            dialog.setListener(new AuditModuleUserTypeNoticeDialogListener(this));
        } else {
            // Type 1 is set before showActionSheet, in the same way the certificate listener sets
            // 2.
            this.auditModule.currentActionSheetType = 1;
            this.auditModule.showActionSheet();
        }
    }
}
