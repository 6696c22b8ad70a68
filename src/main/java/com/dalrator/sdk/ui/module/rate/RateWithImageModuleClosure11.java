package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleClosure11 implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleClosure11(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            module.hideRatingLayout();
        }
    }
}
