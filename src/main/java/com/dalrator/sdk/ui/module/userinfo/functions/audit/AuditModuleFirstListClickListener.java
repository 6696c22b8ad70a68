package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;
import android.widget.AdapterView;

class AuditModuleFirstListClickListener implements AdapterView.OnItemClickListener {
    final AuditModule auditModule;

    AuditModuleFirstListClickListener(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public void onItemClick(android.widget.AdapterView aParent, android.view.View aView, int aPosition, long aId) {
        if(aPosition == 0) {
            this.auditModule.viewPager.setCurrentItem(1);
        }
    }
}
