package com.dalrator.sdk.ui.module.rate;

import com.dalrator.sdk.ui.view.AyEditText;

class RateWithImageModuleClosure12 implements AyEditText.EnterTxtCountChangeListener {
    final RateWithImageModule module;

    RateWithImageModuleClosure12(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onEnterTxtCountChange(int count) {
        module.currentTxtCount.setText(new StringBuilder(String.valueOf(count)).toString());
    }
}
