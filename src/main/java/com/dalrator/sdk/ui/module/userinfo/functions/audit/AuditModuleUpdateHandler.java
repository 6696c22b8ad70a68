/*
 * Applies two kinds of message to the audit module on the handler's thread. A message with what 0
 * means a photo is ready at imagePath: the handler decodes it into showBm, previews it in the slot
 * chosen by choosePicture, and appends an UploadFile naming that slot's form field to uploadFiles.
 * A message with what 1 carries a UserAuditInfo in obj and passes it to updateAuditInfo. Other
 * what values are ignored.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.dalrator.sdk.helpers.UserAuditInfo;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.util.ArrayList;

class AuditModuleUpdateHandler extends Handler {
    final AuditModule auditModule;

    AuditModuleUpdateHandler(AuditModule auditModule) {
        this.auditModule = auditModule;
    }
    
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 0: {
                this.auditModule.hasGetUserInfo = false;
                // With no imagePath, the message only clears hasGetUserInfo and nothing is queued.
                if(this.auditModule.imagePath != null) {
                    if((this.auditModule.showBm != null) && (this.auditModule.showBm.isRecycled())) {
                        this.auditModule.showBm.recycle();
                        this.auditModule.showBm = null;
                    }

                    // uploadFiles is created on the first photo, so later photos append to the
                    // same list.
                    if(this.auditModule.uploadFiles == null) {
                        this.auditModule.uploadFiles = new ArrayList();
                    }

                    this.auditModule.showBm = BitmapFactory.decodeFile(this.auditModule.imagePath);
                    UploadFile file = new UploadFile();
                    // choosePicture 1 to 4 maps to the code, license, ID card and last image
                    // views. Any other value still queues the file, but with no fileName and no
                    // preview.
                    switch(this.auditModule.choosePicture) {
                        case 1: {
                            this.auditModule.take_photo_code.setImageBitmap(this.auditModule.rotateBitmap(0, this.auditModule.showBm));
                            file.fileName = "imgCodeCertificate";
                            break;
                        }
                        case 2: {
                            this.auditModule.take_photo_license.setImageBitmap(this.auditModule.rotateBitmap(0, this.auditModule.showBm));
                            file.fileName = "imgBusinessLicense";
                            break;
                        }
                        case 3: {
                            this.auditModule.take_photo_id_card.setImageBitmap(this.auditModule.rotateBitmap(0, this.auditModule.showBm));
                            file.fileName = "imgContactID";
                            break;
                        }
                        case 4: {
                            this.auditModule.take_photo_last.setImageBitmap(this.auditModule.rotateBitmap(0, this.auditModule.showBm));
                            file.fileName = "imgForm";
                            break;
                        }
                    }

                    file.filePath = this.auditModule.imagePath;
                    // Retaking a photo for the same slot adds a second entry rather than replacing
                    // the first.
                    this.auditModule.uploadFiles.add(file);
                }

                break;
            }
            case 1: {
                this.auditModule.updateAuditInfo(((UserAuditInfo)msg.obj));
                break;
            }
        }
    }
}
