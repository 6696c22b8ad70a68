/*
 * Click handler for the payment-way control; it only asks the owning module to show its action
 * sheet.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.view.View;

class SuyunOrderStep2ModulePayWayListener implements View.OnClickListener {
    final SuyunOrderStep2Module module;

    SuyunOrderStep2ModulePayWayListener(SuyunOrderStep2Module module) {
        this.module = module;
    }

    @Override
    public void onClick(View view) {
        this.module.showActionSheet();
    }
}
