/*
 * Dialog callback for the module: once the dialog's button is clicked, it calls
 * ActivityStack.removeLast(), using nothing from the stored module.
 */
package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class MMReleaseGoodsModuleNoBoothDialogListener implements AyDialog.AyDialogListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleNoBoothDialogListener(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void afterClick() {
        ActivityStack.removeLast();
    }
}
