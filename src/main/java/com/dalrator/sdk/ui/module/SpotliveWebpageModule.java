/*
 * Shows the first type "2" item of the transaction as a web page, or as its rendered description
 * when it has no usable URL. showWebView is the shared path: setAndStart calls it only when there
 * is no network, and updateList calls it every time. The ProgressWebView and its progress dialog
 * are created once, on the first call that finds an item, and later calls only load content.
 * Resume and pause are passed on to the web view once it exists.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.AyWebviewclient;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotliveWebpageModule extends SpotliveModule {
    ProgressWebView webView;
    TextView txt_desc;
    CustomProgressDialog progressDialog;

    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(txt_desc);

        // The web view is handed to MousekeTools.clearWebView together with currentLayout, not
        // added to allViewsInLayout.
        MousekeTools.clearWebView(webView, currentLayout);

    }

    public SpotliveWebpageModule(Context context) {
        super(context);
    }

    public SpotliveWebpageModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAndStart(AyTransaction tran) {
        super.setAndStart(tran);
        // Without a network, content is shown right away from the stored item data.
        if (APNType.getAPNType(context) == APNType.NoNet) {
            showWebView();
        }
    }


    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Returns the trimmed "url" value, or null when it is empty, when the key is missing, or when
     * the options are not valid JSON; the JSONException is printed and swallowed.
     */
    private String getStringFromJson(String options) {
        String url = null;
        try {
            JSONObject obj = new JSONObject(options);
            if (obj.getString("url").equals("")) {
                url = null;
            } else {
                url = obj.getString("url");
            }
            if (null != url) {
                url = url.trim();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void updateList() {
        super.updateList();
        showWebView();
    }

    private void showWebView() {
        List chirds = MousekeTools.getItemsFromType(transaction.getTransactionId(), "2", 0);
        if (chirds.size() == 0) {
            return;
        }
        item = (Item) chirds.get(0);
        if (item == null) {
            AyLog.d("SpotliveWebpageModule", "note为空");
        } else {
            String url = null;
            if (webView == null) {
                // The padding is one sixtieth of the screen width, for example 1080 / 60 = 18
                // pixels on each side.
                int paddingDip = SpotliveTabBarRootActivity.getScreenWidth() / 60;
                // The web view is built with the application context of the activity on top of
                // ActivityStack, while the dialog uses the activity itself.
                webView = new ProgressWebView(((UIViewAcitivity) ActivityStack.peek().get())
                        .getApplicationContext(), null);
                currentLayout.addView(webView);
                currentLayout.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
                progressDialog = new CustomProgressDialog((Context) ActivityStack.peek().get(), 0);
                progressDialog.show();
                // The dialog is handed to AyWebviewclient, which works with it while pages load.
                progressDialog.setCancelable(true);

                MousekeTools.initWebView(webView, context, true);
                webView.setWebViewClient(new AyWebviewclient(progressDialog));
            }

            url = getStringFromJson(item.getOptions());
            if (null == url || "".equals(url)) {

                displayCustomHtml();
            } else {
                // Strings shorter than seven characters cannot hold a scheme prefix, so they go to
                // the custom HTML path; "a.com" has five.
                if (url.length() < 7) {
                    displayCustomHtml();
                } else {
                    String startURL = url.substring(0, 7);
                    if (!startURL.equals("http://") && !startURL.equals("https:/")) {
                        url = "http://" + url;
                    }
                    webView.loadUrl(url);
                }
            }
        }
    }

    private void displayCustomHtml() {
        int width = SpotliveTabBarRootActivity.getScreenWidth();
        // The item's description is rendered at full screen width into the same web view.
        MousekeTools.loadDataWithBaseURL(webView, Item.getShowDescFromItem(item, context, width));
    }
}
