/*
 * Opens the map for the current order. It fills SuyunMapModule's static userId, transporterId and
 * orderNumber from the details screen, then asks MousekeTools to show the next screen with the
 * code 100061 and the logged-in user's info.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.SuyunMapModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

class WuliushijieOrderDetailsDriverPositionListener implements View.OnClickListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsDriverPositionListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onClick(View v) {
        // Both branches assign deviceUser as the user and supportUser as the transporter, so the
        // map gets the same pair whichever result isSijiOnWuliushijie reports.
        if (WuliushijieTools.isSijiOnWuliushijie()) {
            SuyunMapModule.userId = this.details.suyunOrderCurrentState.deviceUser;
            SuyunMapModule.transporterId = this.details.suyunOrderCurrentState.supportUser;
        } else {
            SuyunMapModule.userId = this.details.suyunOrderCurrentState.deviceUser;
            SuyunMapModule.transporterId = this.details.suyunOrderCurrentState.supportUser;
        }
        // The static fields are written before displayNextUi is called. This button has no
        // AvoidDoubleClick check, so each tap writes the fields and calls displayNextUi again.
        SuyunMapModule.orderNumber = WuliushijieOrderDetails.currentOrderInfo.orderSerialNumber;
        MousekeTools.displayNextUi(null, null, 100061, "", null, SpotLiveEngine.userInfo, this.details.context);
    }
}
