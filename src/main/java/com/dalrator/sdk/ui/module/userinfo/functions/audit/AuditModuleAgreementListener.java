/*
 * Handles a tap on the agreement link. Once the double-click guard allows it, this points the
 * shared HTML viewer's static file name and title at a bundled agreement page, then asks the
 * engine to show the next screen with the current user info and the module's context.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.ShowHtmlModule;

class AuditModuleAgreementListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleAgreementListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        if(AvoidDoubleClick.clickAble()) {
            ShowHtmlModule.toubiaobao_FlieName = "audit_xieyi.html";
            ShowHtmlModule.htmlTitle = "协议条款";
            MousekeTools.displayNextUi(null, null, 100047, "", null, SpotLiveEngine.userInfo, this.auditModule.context);
        }
    }
}
