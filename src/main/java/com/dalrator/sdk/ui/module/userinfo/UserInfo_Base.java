/*
 * Base module for a user-info screen that requires login. setAndStart hands the transaction to
 * initUserInfo, which sets the title, shows the login UI if needed and raises the shared
 * UserInfoModule.isLogining flag. On each resume, the login UI is shown or hidden and the UI is
 * refreshed; unless a login is in progress, user info is saved with this module as the listener.
 * Logging out goes through a confirmation dialog, then logout(), which ignores repeat calls for
 * 100 ms.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.List;

public class UserInfo_Base extends SpotliveModule implements
        GetUserInfoInterface, UpdateUserInfoUiListener {

    protected List userInfoFuctions;
    /**
     * Three points below the configured window title size, so a title size of 18 gives 15.
     */
    public int currentUiTxtSize = DalratorConfSetting.window_title_txtsize - 3;

    public UserInfo_Base(Context c) {
        super(c);
        // Marks this module as one that needs a logged-in user.
        mustLogin = true;
    }

    public void initUserInfo(AyTransaction transaction) {
        DalratorLoginAdapter.tagEditUserInfo();
        Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        // The transaction may not map to an item, so a fixed string resource serves as the
        // fallback title.
        if (item == null) {
            setTitle(MousekeTools.getTextFromResId(context, ResourceRegistry
                    .getResourceId("R.string._personal_center_")));
        } else {
            setTitle(item.getTitle());
        }
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            // This static flag is shared with spotliveOnResume, which skips saveUserInfo while it
            // is true.
            UserInfoModule.isLogining = true;
        }
        // The scanner button is enabled only in non-production builds.
        if (!AyLog.isProduction)
            editQrcode();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        initUserInfo(transaction);
    }

    @Override
    public void updateUserInfoUi() {
    }

    @Override
    public void spotliveOnResume() {
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
            // With no local user info, the edit tag is set again instead of refreshing the UI.
            if (DalratorLoginAdapter.getUserInfoFromLocal() == null) {
                DalratorLoginAdapter.tagEditUserInfo();
            } else {
                updateUserInfoUi();
            }
        }
        if (!UserInfoModule.isLogining) {
            DalratorLoginAdapter.saveUserInfo(context, (UpdateUserInfoUiListener) this);
        }
    }

    private void editQrcode() {
        title_qrcode.setImageResource(ResourceRegistry
                .getResourceId("R.drawable.scanner_icon"));
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps so the scanner activity is not started twice.
                if (AvoidDoubleClick.clickAble()) {
                    Intent intent = new Intent();
                    intent.setClass(context, QrCodeScannerActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }
    
    @Override
    public void afterGetUserInfo(String userInfo) {
        updateUserInfoUi();
    }

    public void logoutQuren() {
        // The negative button carries the confirm label and performs logout; the positive button
        // carries the cancel label and only dismisses.
        new CustomDialog.Builder(context).setTitle(
                MousekeTools.getTextFromResId(context, ResourceRegistry
                        .getResourceId("R.string._log_out_"))
                        + " ?").setNegativeButton(
                ResourceRegistry.getResourceId("R.string.positive"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                            logout();
                        }
                    }

                }).setPositiveButton(
                ResourceRegistry.getResourceId("R.string.cancle"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble())
                            dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Set while a logout is running so that a second call within 100 ms does nothing.
     */
    boolean loginOut = false;

    final void logout() {
        if (!loginOut) {
            // Unless the view sits on the home page, the context must be an Activity, because it
            // is cast and finished here.
            if (!DalratorConfSetting.viewOnHomePage)
                ((Activity) context).finish();
            DalratorLoginAdapter.loginOut(context);
            loginOut = true;
            // The Handler binds to the calling thread's Looper, so this needs a thread that has
            // one, such as the main thread; after 100 ms the guard is cleared.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginOut = false;
                }
            }, 100);
        }

    }
}
