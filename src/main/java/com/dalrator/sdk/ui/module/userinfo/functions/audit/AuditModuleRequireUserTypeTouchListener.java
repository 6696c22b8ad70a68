/*
 * Warns when the user touches a field that needs a user type. If v_userType is not complete and
 * the dialog exists but isn't showing, it asks the user to pick a user type first.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.MotionEvent;
import android.view.View;

class AuditModuleRequireUserTypeTouchListener implements View.OnTouchListener {
    final AuditModule auditModule;

    AuditModuleRequireUserTypeTouchListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        if((!this.auditModule.eachInfoComplete(this.auditModule.v_userType)) && ((this.auditModule.ayDialog != null) && (!this.auditModule.ayDialog.isShowing()))) {
            this.auditModule.ayDialog.show("请先选择用户类型", null);
        }

        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false;
    }
}
