/*
 * Back-button handler: it reads the global viewOnHomePage flag to choose between popping the
 * activity stack and routing, by current app type, to a screen through MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.ui.module.base;

import android.view.View;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * 非首页时返回上一页，否则按应用类型打开对应页面
 */

class SpotliveModuleBackListener implements View.OnClickListener {
    final SpotliveModule module;

    SpotliveModuleBackListener(SpotliveModule module) {
        this.module = module;
    }

    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // Off the home page the last stacked activity is removed; on it, the app type picks
            // the target, and if neither type matches, the click does nothing.
            if (!DalratorConfSetting.viewOnHomePage) {
                ActivityStack.removeLast();
            } else if (CurrentApp.currentAppIsKuaigou()) {
                MousekeTools.displayNextUi(null, null, 100063, "", null, SpotLiveEngine.userInfo, this.module.context);
            } else if (CurrentApp.currentAppIsQrcode()) {
                MousekeTools.displayNextUi(null, null, 100016, "", null, SpotLiveEngine.userInfo, this.module.context);
            }
        }
    }
}
