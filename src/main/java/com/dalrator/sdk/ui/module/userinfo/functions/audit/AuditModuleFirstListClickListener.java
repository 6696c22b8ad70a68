/*
 * Moves the module's pager to page 1 when the first row of a list is tapped.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.View;
import android.widget.AdapterView;

class AuditModuleFirstListClickListener implements AdapterView.OnItemClickListener {
    final AuditModule auditModule;

    AuditModuleFirstListClickListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
        // Only position 0 acts. Taps on positions 1 and up do nothing.
        if(position == 0) {
            this.auditModule.viewPager.setCurrentItem(1);
        }
    }
}
