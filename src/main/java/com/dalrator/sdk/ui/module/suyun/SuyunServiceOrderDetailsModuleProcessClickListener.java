/*
 * Item click handler for the process list that acts only for drivers. Whichever row is tapped, it
 * takes the last process in processList. Unless that step still needs an image, it passes the step
 * to updateCurrentOrderState.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class SuyunServiceOrderDetailsModuleProcessClickListener implements AdapterView.OnItemClickListener {
    final SuyunServiceOrderDetailsModule module;

    SuyunServiceOrderDetailsModuleProcessClickListener(SuyunServiceOrderDetailsModule module) {
        this.module = module;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        if (AvoidDoubleClick.clickAble() && SuyunServiceOrderDetailsModule.isSiji()) {
            int size = this.module.processList.size();
            // An empty list does nothing; the size check keeps get(size - 1) from asking for index
            // -1.
            if (size != 0) {
                SuyunProcess process = (SuyunProcess) this.module.processList.get(size - 1);
                if (!this.module.isNeedUploadImg(process)) {
                    this.module.updateCurrentOrderState(process);
                }
            }
        }
    }
}
