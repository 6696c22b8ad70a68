package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleClosure6 implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleClosure6(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            module.showRatingLayout();
        }
    }
}
