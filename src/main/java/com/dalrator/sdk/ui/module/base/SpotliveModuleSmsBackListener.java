/*
 * Click handler that moves the login pager to page 0, without a double-click gate and without
 * clearing any fields.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

/**
 * 返回登录页的第一页
 */

class SpotliveModuleSmsBackListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleSmsBackListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.loginViewpager.setCurrentItem(0);
    }
}
