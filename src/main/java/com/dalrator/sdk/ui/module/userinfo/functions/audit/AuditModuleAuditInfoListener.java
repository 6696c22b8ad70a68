/*
 * Forwards every click on its view to the audit module's showAuditInfo, using the module it was
 * built with.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

class AuditModuleAuditInfoListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleAuditInfoListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        this.auditModule.showAuditInfo();
    }
}
