package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import com.dalrator.sdk.ui.view.AyDialog;

class AuditModuleClosure9DialogListener implements AyDialog.AyDialogListener {
    final AuditModuleClosure9 closure;

    AuditModuleClosure9DialogListener(AuditModuleClosure9 aClosure) {
        this.closure = aClosure;
    }
    
    public void afterClick() {
        this.closure.auditModule.showAuditInfo();
    }
}
