/*
 * Clicking the second tab switches the module's pager to page 1, which drives any registered
 * page-change listener.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleSecondTabListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleSecondTabListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        this.auditModule.viewPager.setCurrentItem(1);
    }
}
