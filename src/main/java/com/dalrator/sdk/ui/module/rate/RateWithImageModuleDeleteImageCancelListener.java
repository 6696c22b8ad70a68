/*
 * Cancel button of the delete-image confirmation dialog: it only dismisses the dialog, behind the
 * double-click guard, and leaves the image list unchanged.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleDeleteImageCancelListener implements DialogInterface.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleDeleteImageCancelListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            dialog.dismiss();
        }
    }
}
