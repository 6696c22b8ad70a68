/*
 * Handles taps on the price image slot. When there is no order state, or the state has no image
 * list, a user for whom isSijiOnWuliushijie is true is sent to the camera, and any other user gets
 * no response. When images exist, the second entry is shown enlarged.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;

class WuliushijieOrderDetailsPriceImageListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsPriceImageListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // The checks run left to right, so orderImages is read only after
            // suyunOrderCurrentState is known to be non-null.
            if (this.details.suyunOrderCurrentState == null || this.details.suyunOrderCurrentState.orderImages == null) {
                if (WuliushijieTools.isSijiOnWuliushijie()) {
                    // The value 1 is stored in choosePic on details before the camera starts, so
                    // it is already in place when the result comes back to that activity.
                    this.details.choosePic = 1;
                    Intent intent = new Intent();
                    intent.setClass(this.details.context, DalratorCamera.class);
                    ((FragmentActivity) this.details.context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
                }
            } else if (this.details.suyunOrderCurrentState.orderImages.size() > 1) {
                // Index 1 is used, so a list with one image does nothing here. For example, size 1
                // is skipped, while size 2 shows element 1.
                this.details.showBigPicture((OrderImage) this.details.suyunOrderCurrentState.orderImages.get(1));
            }
        }
    }
}
