/*
 * setAndStart reads the static title and link, builds a progress web view inside the module
 * layout, and shows a progress dialog that the AyWebviewclient is given. It then loads the link.
 * Resume and pause are forwarded to the web view. Back walks the page history first, and
 * clearChildMemery dismisses the dialog and releases the web view.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.AyWebviewclient;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

/**
 * A web page that is not an item of a level (type 100011): the address is
 * DalratorConfSetting.AnotherLink (a scanned link, an event's details, a video
 * page), the title webTitle; both are set just before the screen is opened.
 */
public class AnotherWebViewModule extends SpotliveModule {
	public static String webTitle = "";

	ProgressWebView webView;
	CustomProgressDialog progressDialog;

	public AnotherWebViewModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle(webTitle == null ? "" : webTitle);
		// webTitle is cleared once it has been read, so a later screen opened without setting it
		// shows an empty title instead of this one.
		webTitle = "";
		// The padding is one sixtieth of the screen width, for example 720 px gives 12 px on each
		// side.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		webView = new ProgressWebView(context, null);
		currentLayout.addView(webView, params);
		currentLayout.setPadding(padding, padding, padding, padding);
		MousekeTools.initWebView(webView, context, true);
		// The dialog is built on the activity at the top of ActivityStack, or on the module's
		// context when peek().get() yields null.
		Context dialogContext = (Context) ActivityStack.peek().get();
		progressDialog = new CustomProgressDialog(dialogContext == null ? context : dialogContext, 0);
		progressDialog.setCancelable(true);
		progressDialog.show();
		webView.setWebViewClient(new AyWebviewclient(progressDialog));
		webView.loadUrl(makeUrl(DalratorConfSetting.AnotherLink));
	}

	private String makeUrl(String link) {
		String url = link == null ? "" : link.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:")) {
			url = "http://" + url;
		}
		return url;
	}

	@Override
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

	@Override
	public boolean goBack() {
		// Returning true means back was used inside the page's history; only at the first page
		// does the module itself go back.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.goBack();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		MousekeTools.clearWebView(webView, currentLayout);
	}
}
