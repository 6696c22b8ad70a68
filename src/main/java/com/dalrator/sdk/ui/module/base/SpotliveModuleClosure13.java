package com.dalrator.sdk.ui.module.base;

import android.view.View;

/**
 * 返回登录页的第一页
 */

class SpotliveModuleClosure13 implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleClosure13(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.loginViewpager.setCurrentItem(0);
    }
}
