/*
 * On message code 1, shows the update dialog over the activity at the top of the activity stack,
 * passing the String in msg.obj; other codes do nothing.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;

class SpotliveTabBarRootActivityUpdateDialogHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                MousekeTools.showUpdateDialog((Context) ActivityStack.peek().get(), (String) msg.obj);
                break;
        }
    }
}
