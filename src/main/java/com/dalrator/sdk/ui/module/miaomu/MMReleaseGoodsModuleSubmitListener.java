/*
 * Submit button handler: releaseProduct runs only when the click passes AvoidDoubleClick and
 * module.completeBeforeSubmit() returns true.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class MMReleaseGoodsModuleSubmitListener implements View.OnClickListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleSubmitListener(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        // && short-circuits, so completeBeforeSubmit is not called for a click that clickAble
        // rejects.
        if ((AvoidDoubleClick.clickAble()) && (this.module.completeBeforeSubmit()))
            this.module.releaseProduct();
    }
}
