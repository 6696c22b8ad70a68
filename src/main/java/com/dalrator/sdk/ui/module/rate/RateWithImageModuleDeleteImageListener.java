/*
 * Confirm button of the delete-image dialog; it holds the path of one image and removes it from
 * the module's upload state.
 */
package com.dalrator.sdk.ui.module.rate;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleDeleteImageListener implements DialogInterface.OnClickListener {
    final RateWithImageModule module;
    private final String absolutePath;

    RateWithImageModuleDeleteImageListener(RateWithImageModule rateWithImageModule, String absolutePath) {
        this.module = rateWithImageModule;
        this.absolutePath = absolutePath;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            // The steps run in order: dismiss, drop the path from imagesUrl by value, delete its
            // cache, update the count tag, then refresh the grid last so it redraws from the
            // changed list.
            dialog.dismiss();
            module.imagesUrl.remove(this.absolutePath);
            module.deleteImgCache(this.absolutePath);
            module.updateImageCountTag();
            module.imageAdapter.notifyDataSetChanged();
        }
    }
}
