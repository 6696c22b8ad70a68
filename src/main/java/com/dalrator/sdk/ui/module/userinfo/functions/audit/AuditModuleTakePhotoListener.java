/*
 * Starts the in-app camera for one of four photo slots. Once the double-click guard passes, it
 * either shows the auditing dialog while an audit is in progress, or records the tapped slot in
 * choosePicture. It then launches DalratorCamera for a result through the module's context, which
 * must be a FragmentActivity. The update handler later reads choosePicture to place the photo.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class AuditModuleTakePhotoListener implements View.OnClickListener {
    final AuditModule auditModule;

    AuditModuleTakePhotoListener(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void onClick(android.view.View v) {
        if(!(AvoidDoubleClick.clickAble())) {
        } else {
            if(this.auditModule.isAuditing()) {
                this.auditModule.showAuditingDialog();
            } else {
                // Set before leaving for the camera. The update handler clears it when the photo
                // message arrives.
                this.auditModule.hasGetUserInfo = true;
                int id = v.getId();
                // remember which photo slot the camera result belongs to
                if(id == ResourceRegistry.getResourceId("R.id.take_photo_code")) {
                    this.auditModule.choosePicture = 1;
                } else if(id == ResourceRegistry.getResourceId("R.id.take_photo_license")) {
                    this.auditModule.choosePicture = 2;
                } else if(id == ResourceRegistry.getResourceId("R.id.take_photo_id_card")) {
                    this.auditModule.choosePicture = 3;
                } else if(id == ResourceRegistry.getResourceId("R.id.take_photo_last")) {
                    this.auditModule.choosePicture = 4;
                }
                // If the view id matches none of the four ids, choosePicture keeps its previous
                // value.
                Intent intent = new Intent();
                intent.setClass(this.auditModule.context, DalratorCamera.class);
                ((FragmentActivity)(this.auditModule.context)).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
            }
        }
    }
}
