package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.view.animation.Animation;

class AuditModuleClosure11AnimationListener implements Animation.AnimationListener {
    final AuditModuleClosure11 closure;

    AuditModuleClosure11AnimationListener(AuditModuleClosure11 aClosure) {
        this.closure = aClosure;
    }
    
    public void onAnimationEnd(android.view.animation.Animation aAnimation) {
        switch(this.closure.auditModule.currentItem) {
            case 0: {
                this.closure.auditModule.textView1.setTextColor(this.closure.auditModule.color_select);
                this.closure.auditModule.textView2.setTextColor(this.closure.auditModule.color_unselect);
                break;
            }
            case 1: {
                this.closure.auditModule.textView2.setTextColor(this.closure.auditModule.color_select);
                this.closure.auditModule.textView1.setTextColor(this.closure.auditModule.color_unselect);
                break;
            }
            default: {
                return;
            }
        }
    }
    
    public void onAnimationRepeat(android.view.animation.Animation aAnimation) {
    }
    
    public void onAnimationStart(android.view.animation.Animation aAnimation) {
    }
}
