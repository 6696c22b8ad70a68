package com.dalrator.sdk.ui.module.clean;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class CleanOrderModuleClosure5 implements View.OnClickListener {
    CleanOrderModuleClosure5(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            this.owner.showDialog();
        }
    }
  private final CleanOrderModule owner;
}
