/*
 * Click handler for the roughness unit control: after the AvoidDoubleClick check, it stores action
 * code 3 in the module's shared action_current and then calls showActionSheet.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class MMReleaseGoodsModuleRoughnessUnitListener implements View.OnClickListener {
    final MMReleaseGoodsModule module;

    MMReleaseGoodsModuleRoughnessUnitListener(MMReleaseGoodsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            // Assigned before showActionSheet; code 3 separates this control from the image cell
            // (1), height (2), crown (4) and Tuqiu (5).
            this.module.action_current = 3;
            this.module.showActionSheet();
        }
    }
}
