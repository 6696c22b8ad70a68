package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleClosure7 implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleClosure7(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.showAuditInfo();
    }
}
