/*
 * Forwards each click to the owning CleanOrderModule's editReceiveAddress, and skips the call when
 * AvoidDoubleClick.clickAble returns false.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CleanOrderModuleAddressListener implements View.OnClickListener {
    CleanOrderModuleAddressListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            this.owner.editReceiveAddress();
        }
    }
  /**
   * The module whose address editing is triggered, fixed at construction.
   */
  private final CleanOrderModule owner;
}
