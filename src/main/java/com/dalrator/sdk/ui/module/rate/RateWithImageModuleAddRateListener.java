/*
 * Opens the rating layout when the add-rate view is clicked, going through AvoidDoubleClick so
 * that rapid repeated taps call showRatingLayout at most once.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleAddRateListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleAddRateListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            module.showRatingLayout();
        }
    }
}
