package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class MMReleaseGoodsModuleClosure10 implements View.OnClickListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleClosure10(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        if ((AvoidDoubleClick.clickAble()) && (this.module.completeBeforeSubmit()))
            this.module.releaseProduct();
    }
}
