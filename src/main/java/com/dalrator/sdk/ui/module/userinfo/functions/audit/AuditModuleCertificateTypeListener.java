/*
 * On click, sets the module's currentActionSheetType to 2 before calling showActionSheet, so the
 * type is already in place when the sheet opens.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleCertificateTypeListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleCertificateTypeListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        this.auditModule.currentActionSheetType = 2;
        this.auditModule.showActionSheet();
    }
}
