package com.dalrator.sdk.ui.module.rate;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class RateWithImageModuleClosure18 implements DialogInterface.OnClickListener {
    final RateWithImageModule module;

    RateWithImageModuleClosure18(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            dialog.dismiss();
        }
    }
}
