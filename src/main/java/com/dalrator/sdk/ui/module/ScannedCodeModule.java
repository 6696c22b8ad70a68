/*
 * Shows the text in the static scannedUrl inside a scroll view, with four actions for it: open it
 * inside the app, copy it, or hand it to an email or SMS screen. scannedUrl must be assigned
 * before setAndStart runs, because initScannedLayout reads it both for display and in every click
 * handler. Layout parameters and text size are computed once in the constructor and field
 * initializers, then applied to the inflated views. Each action is guarded by AvoidDoubleClick so
 * rapid taps fire once.
 */
package com.dalrator.sdk.ui.module;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SendEmailOrSMSActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ScannedCodeModule extends SpotliveModule {
    /**
     * Static and shared by every instance, so the value shown is whatever was last assigned before
     * the layout was built.
     */
    public static String scannedUrl;

    LinearLayout scannedLayout;
    TextView txt_url;
    ScrollView urlScrollView;
    LinearLayout layout_openUrl;
    LinearLayout layout_sendByEmail;
    LinearLayout layout_Copy;
    LinearLayout layout_sendBySMS;
    TextView txt_action_title;
    /**
     * Evaluated while the instance is constructed, so SpotliveTabBarRootActivity.dm must already
     * be set; a screen 1920 pixels high gives a URL box 480 pixels tall at full width.
     */
    LinearLayout.LayoutParams txt_url_params = new LinearLayout.LayoutParams(-1, SpotliveTabBarRootActivity.dm.heightPixels / 4);
    LinearLayout.LayoutParams action_params = new LinearLayout.LayoutParams(-1, -2);
    int txt_url_size;

    /**
     * Registers every inflated view with the inherited allViewsInLayout collection after the base
     * cleanup has run.
     */
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(scannedLayout);
        allViewsInLayout.add(layout_openUrl);
        allViewsInLayout.add(layout_sendByEmail);
        allViewsInLayout.add(layout_Copy);
        allViewsInLayout.add(layout_sendBySMS);
        allViewsInLayout.add(txt_url);
        allViewsInLayout.add(txt_action_title);
        allViewsInLayout.add(urlScrollView);
    }

    public ScannedCodeModule(Context context) {
        super(context);
        // One scaled padding serves both margin sets; action rows get half of it above and below,
        // so 15 becomes 7 through integer division.
        int padding = (int) MousekeTools.getRightSize(15f, 0, 0);
        this.txt_url_params.setMargins(padding, padding, padding, padding);
        this.action_params.setMargins(padding, padding / 2, padding, padding / 2);
        this.txt_url_size = (int) MousekeTools.getRightSize(15f, 12, 18);
    }

    /**
     * No transaction is used; the title is set before the layout is inflated and wired.
     */
    public void setAndStart(AyTransaction transaction) {
        setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.scanner_code_title")));
        initScannedLayout();
    }

    private void initScannedLayout() {
        this.scannedLayout = (LinearLayout) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.scanned_code_layout"), null);
        this.currentLayout.addView(this.scannedLayout, this.params);

        this.urlScrollView = (ScrollView) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_scroll"));

        this.txt_url = (TextView) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_url"));
        this.txt_url.setTextSize((float) this.txt_url_size);

        this.txt_url.setText(scannedUrl);

        this.txt_action_title = (TextView) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_actions_title"));
        // The actions heading is drawn 3 units larger than the URL text.
        this.txt_action_title.setTextSize((float) (this.txt_url_size + 3));

        this.urlScrollView.setLayoutParams(this.txt_url_params);
        this.txt_action_title.setLayoutParams(this.action_params);

        this.layout_openUrl = (LinearLayout) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_layout_openurl"));
        this.layout_sendByEmail = (LinearLayout) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_layout_sendbyemail"));
        this.layout_Copy = (LinearLayout) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_layout_copy"));
        this.layout_sendBySMS = (LinearLayout) this.scannedLayout.findViewById(ResourceRegistry.getResourceId("R.id.scanned_layout_sendbysms"));

        this.layout_openUrl.setLayoutParams(this.action_params);
        this.layout_sendByEmail.setLayoutParams(this.action_params);
        this.layout_Copy.setLayoutParams(this.action_params);
        this.layout_sendBySMS.setLayoutParams(this.action_params);

        // Each action row shares action_params, so all four get the same width and margins.
        this.layout_openUrl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    openUrl(scannedUrl);
                }
            }
        });

        this.layout_Copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    copyToClipboard(scannedUrl, context);
                }
            }
        });

        this.layout_sendByEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    sendByEmail();
                }
            }
        });

        this.layout_sendBySMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    sendBySms();
                }
            }
        });
    }

    /**
     * Stores the link in the global DalratorConfSetting.AnotherLink and asks MousekeTools to move
     * to the screen with code 100011, which reads it from there.
     */
    final void openUrl(String scannedUrl) {
        DalratorConfSetting.AnotherLink = scannedUrl;
        MousekeTools.displayNextUi(null, null, 100011, "", 0L, SpotLiveEngine.userInfo, this.context);
    }

    /**
     * The target activity receives the text under "sendContext" and picks the channel from
     * "sendType"; sendBySms differs only in that value.
     */
    final void sendByEmail() {
        Intent intent = new Intent();
        intent.putExtra("sendContext", scannedUrl);
        intent.putExtra("sendType", "email");
        intent.setClass(this.context, SendEmailOrSMSActivity.class);
        this.context.startActivity(intent);
    }

    /**
     * The text is trimmed before it reaches the clipboard, so it must not be null, and a toast
     * confirms the copy.
     */
    final void copyToClipboard(String scannedUrl, Context context) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(scannedUrl.trim());
        Toast.makeText(context, context.getResources().getString(ResourceRegistry.getResourceId("R.string.scanner_copy_success")), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same hand-off as sendByEmail, with "sms" as the send type.
     */
    final void sendBySms() {
        Intent intent = new Intent();
        intent.putExtra("sendContext", scannedUrl);
        intent.putExtra("sendType", "sms");
        intent.setClass(this.context, SendEmailOrSMSActivity.class);
        this.context.startActivity(intent);
    }
}
