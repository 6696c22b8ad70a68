/*
 * Back-button handler for the face (emoji) panel: it closes the panel only when it is open, and
 * double clicks are filtered.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleBackListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleBackListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View view) {
        // Both checks must pass; when the panel is already hidden the click has no effect.
        if (AvoidDoubleClick.clickAble() && module.isVisbilityFace) {
            module.hideFaceToolView();
        }
    }
}
