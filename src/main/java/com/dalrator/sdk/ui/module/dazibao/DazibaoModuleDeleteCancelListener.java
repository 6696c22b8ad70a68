/*
 * Cancel handler for the delete dialog: behind the double-click guard it only dismisses the dialog
 * and leaves the list untouched; onClick never reads the stored module.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.content.DialogInterface;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class DazibaoModuleDeleteCancelListener implements DialogInterface.OnClickListener {

    DazibaoModule module;

    DazibaoModuleDeleteCancelListener(DazibaoModule dazibaoModule) {
        module = dazibaoModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AvoidDoubleClick.clickAble()) {
            dialog.dismiss();
        }
    }

}
