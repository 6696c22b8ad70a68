/*
 * Cancel button of the delete-rating confirmation dialog: it only dismisses the dialog, behind the
 * double-click guard, and sends no request.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleDeleteRatingCancelListener implements DialogInterface.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleDeleteRatingCancelListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            dialog.dismiss();
        }
    }
}
