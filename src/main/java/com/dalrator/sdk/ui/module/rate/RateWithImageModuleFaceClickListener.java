/*
 * Toggles the emoji face panel and creates its SelectFaceHelper the first time it is needed.
 */
package com.dalrator.sdk.ui.module.rate;

import android.view.View;

import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

class RateWithImageModuleFaceClickListener implements View.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleFaceClickListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(View v) {
        // Lazy setup: the helper is bound to addFaceToolView and to the module's face-operate
        // listener only once.
        if (module.mFaceHelper == null) {
            module.mFaceHelper = new SelectFaceHelper(module.context, module.addFaceToolView);
            module.mFaceHelper.setFaceOpreateListener(module.mOnFaceOprateListener);
        }
        // Unlike most listeners here, the toggle has no AvoidDoubleClick guard.
        if (module.isVisbilityFace) {
            module.hideFaceToolView();
        } else {
            module.showFaceToolView();
        }
    }
}
