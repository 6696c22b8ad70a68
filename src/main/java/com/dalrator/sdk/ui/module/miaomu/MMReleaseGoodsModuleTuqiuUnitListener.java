/*
 * Click handler for the Tuqiu unit control: after the AvoidDoubleClick check, it stores action
 * code 5 in the module's shared action_current and then calls showActionSheet.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class MMReleaseGoodsModuleTuqiuUnitListener implements View.OnClickListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleTuqiuUnitListener(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            // Assigned before showActionSheet; code 5 separates this control from the image cell
            // (1), height (2), roughness (3) and crown (4).
            this.module.action_current = 5;
            this.module.showActionSheet();
        }
    }
}
