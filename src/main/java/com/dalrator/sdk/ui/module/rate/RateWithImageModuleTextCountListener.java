/*
 * Shows the typed character count reported by AyEditText in the module's counter view.
 */
package com.dalrator.sdk.ui.module.rate;

import com.dalrator.sdk.ui.view.AyEditText;

class RateWithImageModuleTextCountListener implements AyEditText.EnterTxtCountChangeListener {
    final RateWithImageModule module;

    RateWithImageModuleTextCountListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onEnterTxtCountChange(int count) {
        // Converts the int to its decimal string, e.g. 42 becomes "42".
        module.currentTxtCount.setText(new StringBuilder(String.valueOf(count)).toString());
    }
}
