/*
 * Shows a two-button confirmation dialog built with CustomDialog.Builder, with button labels
 * looked up through ResourceRegistry string ids. The button set through setNegativeButton carries
 * the "R.string.positive" label and calls OnOkClickListener.onOkOnClick before dismissing. The
 * other button carries "R.string.cancle" and only dismisses.
 */
package com.dalrator.sdk.system;

import android.content.Context;
import android.content.DialogInterface;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

public class DalratorDialogManager {

    /**
     * 弹出确认对话框，点击确定时回调 listener
     */

    public static void showDalratorDialog(String title, String msg, Context context,
            final OnOkClickListener listener) {
        new CustomDialog.Builder(context).setTitle(title).setNegativeButton(

        ResourceRegistry.getResourceId("R.string.positive"), new android.content.DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface diDialogInterface, int which) {
                // When AvoidDoubleClick.clickAble rejects a click, the click is ignored, so the
                // dialog stays open and the listener is not called.
                if (AvoidDoubleClick.clickAble()) {
                    listener.onOkOnClick();
                    diDialogInterface.dismiss();
                }

            }
        }).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    public interface OnOkClickListener {
        public void onOkOnClick();
    }
}
