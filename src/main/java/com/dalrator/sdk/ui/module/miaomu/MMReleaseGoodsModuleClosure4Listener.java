package com.dalrator.sdk.ui.module.miaomu;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.view.AyDialog;

class MMReleaseGoodsModuleClosure4Listener implements AyDialog.AyDialogListener {
    final MMReleaseGoodsModuleClosure4 owner;

    MMReleaseGoodsModuleClosure4Listener(MMReleaseGoodsModuleClosure4 owner) {
        this.owner = owner;
    }

    @Override
    public void afterClick() {
        ActivityStack.removeLast();
    }
}
