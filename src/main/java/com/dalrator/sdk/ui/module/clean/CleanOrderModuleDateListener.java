/*
 * Forwards each click to the owning CleanOrderModule's showDialog, and skips the call when
 * AvoidDoubleClick.clickAble returns false.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CleanOrderModuleDateListener implements View.OnClickListener {
    CleanOrderModuleDateListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            this.owner.showDialog();
        }
    }
  /**
   * The module that opens the dialog, set once in the constructor.
   */
  private final CleanOrderModule owner;
}
