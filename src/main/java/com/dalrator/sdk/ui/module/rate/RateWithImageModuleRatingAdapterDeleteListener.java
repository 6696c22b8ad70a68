/*
 * Click listener bound to a RatingAdapter, with each click filtered through AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleRatingAdapterDeleteListener implements View.OnClickListener {
    final RateWithImageModule.RatingAdapter adapter;

    RateWithImageModuleRatingAdapterDeleteListener(RateWithImageModule.RatingAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
        }
    }
}
