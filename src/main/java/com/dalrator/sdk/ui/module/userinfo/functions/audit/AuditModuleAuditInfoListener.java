package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleAuditInfoListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleAuditInfoListener(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.showAuditInfo();
    }
}
