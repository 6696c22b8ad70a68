/*
 * A main-thread handler sets the background alpha of views sent in messages by
 * SpotliveWeatherModule.
 */
package com.dalrator.sdk.ui.module;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Adjusts background transparency of the weather views once the module posts a message.
 */
class SpotliveWeatherModuleBackgroundAlphaHandler extends Handler {
    final SpotliveWeatherModule module;

    SpotliveWeatherModuleBackgroundAlphaHandler(SpotliveWeatherModule module) {
        super();
        this.module = module;
    }

    @Override
    public void handleMessage(Message message) {
        // Alpha runs from 0 to 255: what 1 uses 204 (80%) when arg1 is 0 and 153 (60%) otherwise,
        // and what 2 sets a WeatherView's layout to 51 (20%).
        switch (message.what) {
            case 1:
                if (message.arg1 == 0) {
                    ((View) message.obj).getBackground().setAlpha(204);
                    break;
                }
                ((View) message.obj).getBackground().setAlpha(153);
                break;
            case 2:
                ((SpotliveWeatherModule.WeatherView) message.obj).layout.getBackground().setAlpha(51);
                break;
            default:
                break;
        }
        super.handleMessage(message);
    }
}
