package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.view.CustomProgressDialog;

class SpotliveTabBarRootActivityClosure3 implements SpotliveTabBarRootActivity.OnReloadListener {
    @Override
    public void onReload(CustomProgressDialog dialog) {
        SpotliveTabBarRootActivity.changeSwitch();
        SpotliveTabBarRootActivity.reload(dialog);
    }
}
