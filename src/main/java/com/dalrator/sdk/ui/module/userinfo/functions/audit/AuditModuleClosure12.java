package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleClosure12 implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleClosure12(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.viewPager.setCurrentItem(0);
    }
}
