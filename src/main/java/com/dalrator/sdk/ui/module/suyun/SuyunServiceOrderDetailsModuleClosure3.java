package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.task.BaseTask;

class SuyunServiceOrderDetailsModuleClosure3 implements BaseTask.ResponseListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleClosure3(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onSuccess(String result) {
        this.module.suyunOrderCurrentState = SuyunOrderCurrentState.getSuyunOrderCurrentState(result);
        this.module.uiHander.sendUpdateUiMsg();
    }

    @Override
    public void onFailed(String result) {
    }
}
