/*
 * Submit button handler. If allInfoComplete reports missing fields, it shows a short toast saying
 * the information is incomplete. Otherwise it calls subMit on the module.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;
import android.widget.Toast;

class AuditModuleSubmitListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleSubmitListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        if(!(this.auditModule.allInfoComplete())) {
            Toast.makeText(this.auditModule.context, "信息不完整", 0).show();
        } else {
            this.auditModule.subMit();
        }
    }
}
