package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.MotionEvent;
import android.view.View;

class AuditModuleRequireUserTypeTouchListener implements View.OnTouchListener {
    final AuditModule auditModule;

    AuditModuleRequireUserTypeTouchListener(AuditModule aAuditModule) {
        this.auditModule = aAuditModule;
    }
    
    public boolean onTouch(android.view.View aV, android.view.MotionEvent aEvent) {
        if((!this.auditModule.eachInfoComplete(this.auditModule.v_userType)) && ((this.auditModule.ayDialog != null) && (!this.auditModule.ayDialog.isShowing()))) {
            this.auditModule.ayDialog.show("请先选择用户类型", null);
        }

        return false;
    }
}
