package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleClosure10 implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleClosure10(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.currentActionSheetType = 2;
        this.auditModule.showActionSheet();
    }
}
