package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleRatingAdapterClosure implements View.OnClickListener {
    final RateWithImageModule.RatingAdapter adapter;

    RateWithImageModuleRatingAdapterClosure(RateWithImageModule.RatingAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
        }
    }
}
