/*
 * Shows an HTML description page inside a web view. setAndStart sets the page title and builds the
 * web view once. It then runs a background POST to the configured host's h5 path with the static
 * uid as a query parameter. A successful response is turned into HTML by Item.getShowDescFromItem
 * and loaded. A failure or an exception shows the no-data layout instead. Resume and pause are
 * passed on to the web view.
 */
package com.dalrator.sdk.ui.module.html;

import android.content.Context;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.apache.http.client.methods.HttpPost;

public class HtmlDescModule extends SpotliveModule {
	public HtmlDescModule(Context context) {
		super(context);
	}

	GetHtml5Context getHtml5Context;
	ProgressWebView webView;

	@Override
	public void setAndStart(AyTransaction t) {
		setTitle("详情");
		showWebView();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The web view exists only after setAndStart, so lifecycle calls before that are skipped.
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
	
	private void showWebView() {
		// Guards against building and loading a second web view if the module is started again.
		if (webView == null) {
			// Padding is one eightieth of the screen width, using integer division: 1080 px gives
			// 13.
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			webView = new ProgressWebView(
					((UIViewAcitivity) ActivityStack.peek().get())
							.getApplicationContext(), null);

			currentLayout.addView(webView);
			currentLayout.setPadding(padding, padding, padding, padding);
			// The web view is set up before content loads, so the HTML arrives in a configured
			// view.
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml();
		}
	}
	
	private void displayCustomHtml() {
		String url = makeDescWebViewUrl(uid);
		getHtml5Context = new GetHtml5Context(context, url);
		getHtml5Context.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String s) {
				// An exception while building or loading the HTML is treated like a failed
				// request.
				try {
					MousekeTools.loadDataWithBaseURL(webView,
							Item.getShowDescFromItem(context, s));
					hideNodataLayout();
				} catch (Exception e) {
					showNodataLayout();
				}
			}

			@Override
			public void onFailed(String string) {
				showNodataLayout();
			}
		});
		getHtml5Context.execute();
		// The uid is already in the URL by this point; clearing it means the next page needs uid
		// to be set again.
		uid = null;
	}
	
	private String makeDescWebViewUrl(String uid) {
		StringBuilder url = new StringBuilder(String.valueOf(DalratorConfSetting.CurrentHost))
				.append("/zapp/cms/h5")
				.append("?uid=").append(uid);
		return url.toString();
	}
	
	/**
	 * Set by the caller before the module starts, because displayCustomHtml reads it once and then
	 * clears it.
	 */
	public static String uid;
	class GetHtml5Context extends BaseTask {

		String url;

		public GetHtml5Context(Context c, String url) {
			super(c);

			this.url = url;
		}

		@Override
		protected AyResponse doInBackground(String... p) {
			HttpPost post = new HttpPost(url);
			Req_DefaultHeader defaultHeader = new Req_DefaultHeader();
			// Applies the default request headers to the POST before it is sent.
			defaultHeader.processHttpParams(post, null);
			return MousekeTools.sendRequest(post, context);
		}

	}

}
