/*
 * Closes the rating layout when its back view is clicked, with repeated taps filtered through
 * AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleRatingBackListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleRatingBackListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            module.hideRatingLayout();
        }
    }
}
