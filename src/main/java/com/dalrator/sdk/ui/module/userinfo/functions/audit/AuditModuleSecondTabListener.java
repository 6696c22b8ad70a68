package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleSecondTabListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleSecondTabListener(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onClick(android.view.View aV) {
        this.auditModule.viewPager.setCurrentItem(1);
    }
}
