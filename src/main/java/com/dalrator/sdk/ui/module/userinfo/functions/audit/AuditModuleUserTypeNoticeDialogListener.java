/*
 * After a click on the user-type notice dialog, opens the audit information of the audit module
 * reached through its user-type listener.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import com.dalrator.sdk.ui.view.AyDialog;

class AuditModuleUserTypeNoticeDialogListener implements AyDialog.AyDialogListener {
    final AuditModuleUserTypeListener listener;

    AuditModuleUserTypeNoticeDialogListener(AuditModuleUserTypeListener listener) {
        this.listener = listener;
    }
    
    public void afterClick() {
        this.listener.auditModule.showAuditInfo();
    }
}
