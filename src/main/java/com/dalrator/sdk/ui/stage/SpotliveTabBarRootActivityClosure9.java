package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.view.AyDialog;

class SpotliveTabBarRootActivityClosure9 implements AyDialog.AyDialogListener {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityClosure9(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterClick() {
        activity.finish();
    }
}
