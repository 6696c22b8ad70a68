/*
 * Handles the reply after one process step is submitted; the listener holds the step it was
 * created for. Any success reply is accepted without reading its body. For step state 14 it
 * disables commonTxt and hides submit. Otherwise it marks the step complete, appends the next step
 * through putNextProcess, refreshes the adapter and scrolls the layout. A failure shows a toast.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.widget.Toast;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;

class SuyunServiceOrderDetailsModuleProcessStateResponseListener implements BaseTask.ResponseListener {
    final SuyunServiceOrderDetailsModule module;
    private final SuyunProcess process;

    SuyunServiceOrderDetailsModuleProcessStateResponseListener(SuyunServiceOrderDetailsModule module, SuyunProcess suyunProcess) {
        this.module = module;
        this.process = suyunProcess;
    }

    @Override
    public void onSuccess(String result) {
        // orderState 14 returns early, so no next step is appended and the step is not marked
        // complete.
        if (this.process.orderState == 14) {
            this.module.commonTxt.setEnabled(false);
            this.module.hideSubmit();
            return;
        }
        this.process.hasComplete = true;
        AyLog.d("订单step", "pathStep => " + this.process.pathStep);
        this.module.putNextProcess(this.process);
        this.module.processAdapter.notifyDataSetChanged();
        // scroll to the bottom so the newly added step is visible
        this.module.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 130 is View.FOCUS_DOWN. Posting to mHandler delays the scroll until after the
                // adapter change is handled.
                module.mainLayout.fullScroll(130);
            }
        });
    }

    @Override
    public void onFailed(String result) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.module.context, "提交失败", 0).show();
    }
}
