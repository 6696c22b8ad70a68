/*
 * Forwards each click to the owning CleanOrderModule's showTimeDialog, and skips the call when
 * AvoidDoubleClick.clickAble returns false.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CleanOrderModuleTimeListener implements View.OnClickListener {
    CleanOrderModuleTimeListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            this.owner.showTimeDialog();
        }
    }
  /**
   * The module that opens the time dialog, set in the constructor.
   */
  private final CleanOrderModule owner;
}
