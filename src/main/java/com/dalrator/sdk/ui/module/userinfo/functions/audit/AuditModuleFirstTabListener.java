/*
 * Clicking the first tab switches the module's pager to page 0, which drives any registered
 * page-change listener.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleFirstTabListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleFirstTabListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        this.auditModule.viewPager.setCurrentItem(0);
    }
}
