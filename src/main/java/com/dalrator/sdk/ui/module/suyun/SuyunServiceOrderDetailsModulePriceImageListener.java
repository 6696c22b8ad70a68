/*
 * Click handler for the price photo slot, index 1 of the order's images. Until the order holds
 * exactly two images, a driver is sent to the DalratorCamera activity with choosePic set to 1. The
 * value 0 marks the goods photo and 2 marks process-step photos. Once both images exist, the click
 * shows the second image enlarged.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class SuyunServiceOrderDetailsModulePriceImageListener implements View.OnClickListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModulePriceImageListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // A null state, a null list or any count other than two takes the capture branch;
            // non-drivers then get no action.
            if (this.module.suyunOrderCurrentState == null || this.module.suyunOrderCurrentState.orderImages == null || this.module.suyunOrderCurrentState.orderImages.size() != 2) {
                if (SuyunServiceOrderDetailsModule.isSiji()) {
                    this.module.choosePic = 1;
                    Intent intent = new Intent();
                    // The context must be a FragmentActivity for the cast below; the result
                    // returns under RESULT_TAKE_PHOTO.
                    intent.setClass(this.module.context, DalratorCamera.class);
                    ((FragmentActivity) this.module.context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                }
            } else {
                // Index 1 is this slot's image; index 0 belongs to the goods listener.
                this.module.showBigPicture((OrderImage) this.module.suyunOrderCurrentState.orderImages.get(1));
            }
        }
    }
}
