/*
 * Shows an item's description as HTML in a padded web view under the fixed title "商品详情". The item
 * is looked up from the transaction's id and parent id. The web view is created once and then gets
 * the module's resume and pause calls.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

public class DescHtmlPagerModule extends SpotliveModule {

	public DescHtmlPagerModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		// Stores the transaction directly and does not call super.setAndStart.
		transaction = trans;
		setTitle("商品详情");
		showWebView();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The web view exists only after a successful item lookup, hence the null checks here and
		// in spotliveOnPause.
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

	ProgressWebView webView;

	private void showWebView() {
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
		} else {
			// The null check keeps a second call from adding a second web view.
			if (webView == null) {
				// Padding is 1/60 of the screen width, for example 18 px on a 1080 px screen.
				int webViewPadding = SpotliveTabBarRootActivity
						.getScreenWidth() / 60;
				// Built from the application context of the activity at the top of ActivityStack,
				// not from the module's own context.
				webView = new ProgressWebView(((UIViewAcitivity) ActivityStack
						.peek().get()).getApplicationContext(), null);

				currentLayout.addView(webView);
				currentLayout.setPadding(webViewPadding, webViewPadding,
						webViewPadding, webViewPadding);
				MousekeTools.initWebView(webView, context, true);
				displayCustomHtml();
			}
		}
	}

	private void displayCustomHtml() {
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The HTML is built for the current screen width.
		MousekeTools.loadDataWithBaseURL(
				webView,
				Item.getShowDescFromItem(item, context,
						screenWidth));
	}

}
