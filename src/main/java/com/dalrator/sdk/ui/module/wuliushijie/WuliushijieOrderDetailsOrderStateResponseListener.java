/*
 * Takes the order-state reply and parses it into the details screen's suyunOrderCurrentState. It
 * then asks the UI handler to refresh and updates the comment and start-transit sections.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.task.BaseTask;

class WuliushijieOrderDetailsOrderStateResponseListener implements BaseTask.ResponseListener {
    final WuliushijieOrderDetails details;

    WuliushijieOrderDetailsOrderStateResponseListener(WuliushijieOrderDetails wuliushijieOrderDetails) {
        this.details = wuliushijieOrderDetails;
    }

    @Override
    public void onSuccess(String s) {
        // The parsed state is stored before the three calls below, so each of them runs after
        // details holds the new value.
        this.details.suyunOrderCurrentState = SuyunOrderCurrentState.getSuyunOrderCurrentState(s);
        this.details.uiHandler.sendUpdateUiMsg();
        this.details.setCommentLayoutData();
        this.details.checkStartTransitGoneOrNot();
    }

    /**
     * A failed request leaves the previous state and layouts as they were.
     */
    @Override
    public void onFailed(String s) {
    }
}
