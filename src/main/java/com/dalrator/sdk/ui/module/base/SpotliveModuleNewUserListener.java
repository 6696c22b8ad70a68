/*
 * Counterpart of the existing-user handler: isNewUser is set to true before the pager moves to
 * page 1 and is reset and rebuilt by changeViewPager2 for registration.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

/**
 * 显示新用户注册界面
 */

class SpotliveModuleNewUserListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleNewUserListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        this.module.isNewUser = true;
        this.module.loginViewpager.setCurrentItem(1);
        this.module.resetViewpager2();
        this.module.changeViewPager2(this.module.isNewUser);
    }
}
