package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleClosure8 implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleClosure8(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble() && module.isVisbilityFace) {
            module.hideFaceToolView();
        }
    }
}
