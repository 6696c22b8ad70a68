/*
 * Finishes the owning activity once the dialog's button is clicked.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.view.AyDialog;

class SpotliveTabBarRootActivityNoTabsDialogListener implements AyDialog.AyDialogListener {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityNoTabsDialogListener(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterClick() {
        activity.finish();
    }
}
