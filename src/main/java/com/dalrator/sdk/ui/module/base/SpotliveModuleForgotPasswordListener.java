/*
 * Click handler that moves the login pager to page 1 in existing-user mode; isNewUser is cleared
 * first so that resetViewpager2 and changeViewPager2 rebuild that page for this mode.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

/**
 * 显示手机号登录界面
 */

class SpotliveModuleForgotPasswordListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleForgotPasswordListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.isNewUser = false;
        this.module.loginViewpager.setCurrentItem(1);
        this.module.resetViewpager2();
        this.module.changeViewPager2(this.module.isNewUser);
    }
}
