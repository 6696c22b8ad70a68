/*
 * Recolours the two tabs of the audit screen when a tab animation ends, reading the selected page
 * from the audit module held by its page-change listener.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.animation.Animation;

class AuditModuleTabAnimationListener implements Animation.AnimationListener {
    final AuditModulePageChangeListener listener;

    AuditModuleTabAnimationListener(AuditModulePageChangeListener listener) {
        this.listener = listener;
    }
    
    public void onAnimationEnd(android.view.animation.Animation animation) {
        // Page 0 marks the first tab text as selected and the second as not, page 1 does the
        // reverse, and any other page leaves both colours as they are.
        switch(this.listener.auditModule.currentItem) {
            case 0: {
                this.listener.auditModule.textView1.setTextColor(this.listener.auditModule.color_select);
                this.listener.auditModule.textView2.setTextColor(this.listener.auditModule.color_unselect);
                break;
            }
            case 1: {
                this.listener.auditModule.textView2.setTextColor(this.listener.auditModule.color_select);
                this.listener.auditModule.textView1.setTextColor(this.listener.auditModule.color_unselect);
                break;
            }
            default: {
                return;
            }
        }
    }
    
    public void onAnimationRepeat(android.view.animation.Animation animation) {
    }
    
    public void onAnimationStart(android.view.animation.Animation animation) {
    }
}
