/*
 * Item-click handler for the order-info list. A tap on the first row (position 0) asks the owning
 * CleanOrderModule to editPayWay, and every other row is ignored.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CleanOrderModuleOrderInfoClickListener implements AdapterView.OnItemClickListener {
    CleanOrderModuleOrderInfoClickListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // When AvoidDoubleClick.clickAble returns false the whole tap is dropped, so not even row
        // 0 reacts.
        if (AvoidDoubleClick.clickAble()) {
            switch (position) {
                case 0:
                    this.owner.editPayWay();
                    return;
                default:
                    return;
            }
        }
    }
  private final CleanOrderModule owner;
}
