/*
 * Handles a reload request by calling changeSwitch and then reload with the given progress dialog,
 * in that order.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.view.CustomProgressDialog;

class SpotliveTabBarRootActivityReloadListener implements SpotliveTabBarRootActivity.OnReloadListener {
    @Override
    public void onReload(CustomProgressDialog dialog) {
        SpotliveTabBarRootActivity.changeSwitch();
        SpotliveTabBarRootActivity.reload(dialog);
    }
}
