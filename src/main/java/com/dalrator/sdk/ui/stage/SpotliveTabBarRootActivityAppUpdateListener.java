/*
 * Reacts to the update check's outcome by showing a dialog and, once the user confirms, opening
 * the supplied URL with a VIEW intent. An optional update leaves the dialog cancellable. A
 * mandatory one hides the cancel button, keeps the dialog from closing and finishes every activity
 * in the stack two seconds after the link is launched.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;
import com.dalrator.sdk.ui.view.AyDialog;

class SpotliveTabBarRootActivityAppUpdateListener implements GetGuodutuTask.UpdateListener {
    final SpotliveTabBarRootActivity activity;

    SpotliveTabBarRootActivityAppUpdateListener(SpotliveTabBarRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCanUpdate(String message, final String url) {
        AyDialog dialog = new AyDialog(this.activity);
        dialog.show("更新提示", message);
        dialog.setListener(new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onMustUpdate(String message, final String url) {
        AyDialog dialog = new AyDialog(this.activity);
        dialog.show("更新提示", message);
        // With cancel hidden and the dialog kept open, the update link is the only action left to
        // the user.
        dialog.hideCancelBtn();
        dialog.dialogNeverDismiss();
        dialog.setListener(new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
                // close the app shortly after handing the update link to the viewer
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.finishAll();
                    }
                }, 2000L);
                // The shutdown is posted before the intent is started, so it still runs even if
                // starting the viewer throws.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                activity.startActivity(intent);
            }
        });
    }
}
