/*
 * Video stage activity. On each orientation change it measures the screen in pixels and tells the
 * module to resize, then to switch to the landscape or portrait layout.
 */
package com.dalrator.sdk.ui.stage.base;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dalrator.sdk.tools.video.DensityUtil;

public class OnlyForVideoActivity extends UIViewAcitivity {

    float width, height;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both branches pass the pixel width first and the pixel height second; the landscape
        // branch only stores them in swapped fields. spotliveModule must be set before any
        // rotation reaches this method.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = DensityUtil.getWidthInPx(this);
            width = DensityUtil.getHeightInPx(this);
            spotliveModule.screenSwitch(height, width);
            spotliveModule.screenLandSpace();

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DensityUtil.getWidthInPx(this);
            height = DensityUtil.getHeightInPx(this);
            spotliveModule.screenSwitch(width, height);
            spotliveModule.screenPortrait();
        }
        super.onConfigurationChanged(newConfig);
    }

}
