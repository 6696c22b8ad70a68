/*
 * Click handler for the photo on one process row; SuyunProcessAdapter creates it with that row's
 * process. If the step still needs an image, a driver is sent to the camera with choosePic 2 and
 * currentUploadImgProcess set to this step, which records the step the photo is for. Non-drivers
 * get no action then. Otherwise it looks up the image stored for the step's pathStep and shows it
 * enlarged if found.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class SuyunServiceOrderDetailsModuleSuyunProcessAdapterPhotoListener implements View.OnClickListener {
    final SuyunServiceOrderDetailsModule.SuyunProcessAdapter adapter;
    private final SuyunProcess process;

    SuyunServiceOrderDetailsModuleSuyunProcessAdapterPhotoListener(SuyunServiceOrderDetailsModule.SuyunProcessAdapter adapter, SuyunProcess suyunProcess) {
        this.adapter = adapter;
        this.process = suyunProcess;
    }

    @Override
    public void onClick(View v) {
        // The module is fetched from the adapter on every click, not stored in this listener.
        SuyunServiceOrderDetailsModule module = this.adapter.getModule();
        boolean needUploadImg = module.isNeedUploadImg(this.process);
        if (needUploadImg) {
            if (SuyunServiceOrderDetailsModule.isSiji()) {
                module.choosePic = 2;
                module.currentUploadImgProcess = this.process;
                Intent intent = new Intent();
                intent.setClass(module.context, DalratorCamera.class);
                ((FragmentActivity) module.context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                return;
            }
            return;
        }
        OrderImage orderImage = module.getOrderImageWithPathStep(this.process.pathStep);
        // A step with no matching image does nothing.
        if (orderImage != null) {
            module.showBigPicture(orderImage);
        }
    }
}
