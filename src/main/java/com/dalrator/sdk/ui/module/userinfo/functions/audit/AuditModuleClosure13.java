package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleClosure13 implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleClosure13(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.viewPager.setCurrentItem(1);
    }
}
