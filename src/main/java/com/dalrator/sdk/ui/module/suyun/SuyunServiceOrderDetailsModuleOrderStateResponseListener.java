/*
 * Parses the order state reply into the module's suyunOrderCurrentState. It then posts an update
 * message through uiHandler instead of touching views here. Failures are ignored, and the previous
 * state is kept.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.task.BaseTask;

class SuyunServiceOrderDetailsModuleOrderStateResponseListener implements BaseTask.ResponseListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleOrderStateResponseListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onSuccess(String result) {
        this.module.suyunOrderCurrentState = SuyunOrderCurrentState.getSuyunOrderCurrentState(result);
        this.module.uiHandler.sendUpdateUiMsg();
    }

    @Override
    public void onFailed(String result) {
    }
}
