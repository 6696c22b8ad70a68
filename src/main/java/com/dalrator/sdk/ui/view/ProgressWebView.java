/*
 * Lays a thin horizontal progress bar over the top of a WebView and shows it only while a page
 * loads. The bar is a child view, updated by the inner chrome client installed in the constructor,
 * and moved on every scroll so it stays at the visible top-left.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	RelativeLayout.LayoutParams params;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Bar height and vertical margins are one eightieth of the screen width, e.g. 13 px on a
		// 1080 px wide screen.
		int dp5 = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp5);
		params.setMargins(0, dp5, 0, dp5);
		progressbar.setLayoutParams(params);
		addView(progressbar);
		setWebChromeClient(new WebChromeClient());
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Reaching 100 hides the bar; any lower value shows it again, so a new load after a
			// finished one brings it back.
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldleft, int oldtop) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		lp.x = left;
		lp.y = top;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(left, top, oldleft, oldtop);
	}
}
