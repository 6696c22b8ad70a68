/*
 * Click handler for the release success dialog: afterClick calls ActivityStack.removeLast() and
 * does not read the stored response listener.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class MMReleaseGoodsModuleReleasedDialogListener implements AyDialog.AyDialogListener {
    final MMReleaseGoodsModuleReleaseResponseListener owner;

    MMReleaseGoodsModuleReleasedDialogListener(MMReleaseGoodsModuleReleaseResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public void afterClick() {
        ActivityStack.removeLast();
    }
}
