/*
 * Handles a successful upload reply by parsing its content as JSON and checking the integer error
 * field. A zero shows a success toast, returns the pager to page 0, sets both the timeline adapter
 * and currentAuditState to 1, redraws the timeline, and allows editing only when isAuditing is
 * false. Any other value shows a failure toast.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.widget.Toast;

import org.json.JSONObject;

class AuditModuleSubmitSuccessListener implements AuditTask.AuditSuccessListener {
    final AuditModule auditModule;

    AuditModuleSubmitSuccessListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void afterUpdateSuccess(String content) {
        try {
            if(new JSONObject(content).getInt("error") == 0) {
                Toast.makeText(this.auditModule.context, "提交成功", 0).show();
                this.auditModule.viewPager.setCurrentItem(0);
                this.auditModule.timelineAdapter.setState(1);
                this.auditModule.currentAuditState = 1;
                this.auditModule.timelineAdapter.notifyDataSetChanged();
                this.auditModule.canModifyInfo(!this.auditModule.isAuditing());
            }
            else {
                Toast.makeText(this.auditModule.context, "提交失败", 0).show();
            }

            return;
        }
        catch(Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
