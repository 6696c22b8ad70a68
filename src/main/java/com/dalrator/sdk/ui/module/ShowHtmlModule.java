/*
 * Displays a local HTML asset in a ProgressWebView. The file is chosen per app at construction,
 * and the title comes from the static htmlTitle. The web view is created once, and display loads
 * the asset after a 200 ms delay, both at creation and on every resume, so the page is reloaded
 * each time the module resumes. Pause and resume are passed on to the web view.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.io.IOException;
import java.io.InputStream;

public class ShowHtmlModule extends SpotliveModule {
	/**
	 * Must be set before construction when the current app is the toubiaobao one, since the
	 * constructor copies it into fileName.
	 */
	public static String toubiaobao_FlieName;
	String fileName = "terms_of_use.html";

	public ShowHtmlModule(Context context) {
		super(context);
		if (CurrentApp.currentAppIsShunfengche())
			fileName = "SfDriverRegister.htm";
		else if (CurrentApp.currentAppIsKongshenghuo())
			fileName = "kongshenghuo_xieyi.htm";
		else if (CurrentApp.currentAppIsWuliushijie())
			fileName = "WLSJRegister.htm";
		else if (CurrentApp.currentAppIsToubiaobao())
			fileName = toubiaobao_FlieName;
		else if (CurrentApp.currentAppIsMiaomu())
			fileName = "xieyi_miaomu.htm";
		else
			fileName = "terms_of_use.html";
	}

	/**
	 * Read in setAndStart, so it must be set before the module starts.
	 */
	public static String htmlTitle = "";
	ProgressWebView webView;

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle(htmlTitle);
		showWebView();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();
		display();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}

	/**
	 * The null check keeps repeated calls from adding a second web view; padding is one eightieth
	 * of the screen width.
	 */
	private void showWebView() {
		if (webView == null) {
			int p = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			webView = new ProgressWebView(context, null);
			currentLayout.addView(webView);
			currentLayout.setPadding(p, p, p, p);
			MousekeTools.initWebView(webView, context, true);
			display();
			if (webView != null)
				webView.onResume();
		}
	}

	private void display() {
		// The Handler binds to the calling thread's Looper. The asset is read with a single read
		// of available() bytes and decoded with the platform default charset.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = context.getAssets().open(fileName);
					byte[] b = new byte[is.available()];
					is.read(b);
					is.close();
					String readerHtml = new String(b);
					MousekeTools.loadDataWithBaseURL(webView, readerHtml);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 200);
	}

}
