package com.dalrator.sdk.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient for the app's web screens: web links open inside the same WebView, other
 * links (tel:, mailto:, ...) go to the app that handles them, and a page that cannot be loaded
 * (no network, server not reached) is replaced by a short notice instead of the browser's
 * error page.
 */
public class NoNetWebViewClient extends WebViewClient {

	private static final String NO_NET_PAGE = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/></head>"
			+ "<body style=\"text-align:center;color:#708090;padding-top:40%;\">"
			+ "<p>网络不给力，请检查网络后重试</p></body></html>";

	public NoNetWebViewClient() {
		super();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// nothing handles this link: stay on the page
		}
		return true;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.stopLoading();
		view.loadDataWithBaseURL(null, NO_NET_PAGE, "text/html", "utf-8", failingUrl);
	}
}
