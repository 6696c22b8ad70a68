package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class MMReleaseGoodsModuleClosure7 implements View.OnClickListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleClosure7(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            this.module.action_current = 3;
            this.module.showActionSheet();
        }
    }
}
