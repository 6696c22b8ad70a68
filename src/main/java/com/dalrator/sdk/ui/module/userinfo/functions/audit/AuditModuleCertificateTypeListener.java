package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleCertificateTypeListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleCertificateTypeListener(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.currentActionSheetType = 2;
        this.auditModule.showActionSheet();
    }
}
