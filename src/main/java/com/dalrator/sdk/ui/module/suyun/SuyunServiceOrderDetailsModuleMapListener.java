/*
 * Click handler that opens the order map. It copies the order's device user, support user and
 * order serial number into SuyunMapModule's static fields first, so they are in place before
 * MousekeTools.displayNextUi shows UI 100061 with the current user info.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

class SuyunServiceOrderDetailsModuleMapListener implements View.OnClickListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleMapListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        if (SuyunServiceOrderDetailsModule.isSiji()) {
            // suyunOrderCurrentState must already be loaded; there is no null check here, unlike
            // the call listener.
            SuyunMapModule.userId = this.module.suyunOrderCurrentState.deviceUser;
            SuyunMapModule.transporterId = this.module.suyunOrderCurrentState.supportUser;
        } else {
            SuyunMapModule.userId = this.module.suyunOrderCurrentState.deviceUser;
            SuyunMapModule.transporterId = this.module.suyunOrderCurrentState.supportUser;
        }
        // The static currentOrderInfo must also be set before this click.
        SuyunMapModule.orderNumber = SuyunServiceOrderDetailsModule.currentOrderInfo.orderSerialNumber;
        MousekeTools.displayNextUi(null, null, 100061, "", null, SpotLiveEngine.userInfo, this.module.context);
    }
}
