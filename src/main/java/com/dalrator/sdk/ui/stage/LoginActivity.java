package com.dalrator.sdk.ui.stage;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

public class LoginActivity extends DalratorActivity {

	CustomProgressDialog progressDialog;
	WebView webView;
	String webUrl;
	String cookies;
	Window window;
	WindowManager.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry
				.getResourceId("R.layout.login_activity"));
		try {
			window = LoginActivity.this.getWindow();
			layoutParams = window.getAttributes();
			layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;// 保持屏幕开着
			// Alpha 0 keeps the window hidden until onPageFinished raises it to 1.
			setActivityAlpha(0);
			webUrl = getIntent().getStringExtra("weburl");
			initWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于设置Activity的透明度
	 * 
	 * @param alpha
	 */
	private void setActivityAlpha(float alpha) {
		// Writes through the window and layoutParams fields, so it works only after onCreate has
		// set them; 0 is fully transparent, 1 opaque.
		try {
			layoutParams.alpha = alpha;
			window.setAttributes(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		webView = (WebView) findViewById(ResourceRegistry
				.getResourceId("R.id.login_activity_webview"));
		// Not cancelable, so the dialog stays until onPageFinished dismisses it.
		progressDialog = new CustomProgressDialog(this, 0);
		progressDialog.show();
		progressDialog.setCancelable(false);
		WebSettings webSetting = webView.getSettings();
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new MyWebViewClient(progressDialog));

		// Cookies are cleared after this load is requested; on success the cookies for webUrl are
		// read back from the same CookieManager.
		webView.loadUrl(webUrl, DalratorLoginAdapter.getWebViewHeaders());

		CookieManager.getInstance().removeAllCookie();// 登录前删除所有cookie
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView stays null when onCreate threw before initWebView assigned it.
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			webView.destroy();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		private final int PAGE_STARTED = 1;
		private final int PAGE_REDIRECTED = 2;
		private int webViewPreviousState;

		CustomProgressDialog progressDialog;

		public MyWebViewClient(CustomProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load rather than proceeding.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			AyLog.d("onReceivedError:", errorCode + ":" + description);
			// Any load error ends the attempt: login is marked false and both screens close; code
			// -10 closes them without the failure toast.
			DalratorConfSetting.hasLogin = false;
			LoginActivity.this.finish();
			if (LoginUiActivity.loginUiActivity != null) {
				LoginUiActivity.loginUiActivity.finish();
				LoginUiActivity.loginUiActivity = null;
			}
			if (errorCode != -10) {
				Toast.makeText(
						LoginActivity.this,
						LoginActivity.this.getResources().getString(
								ResourceRegistry
										.getResourceId("R.string.login_unsuccess")),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("登陆测试", "shouldOverrideUrlLoading ---->" + url);
			// Until the next onPageStarted, an onPageFinished now leaves the window hidden.
			webViewPreviousState = PAGE_REDIRECTED;
			if (!url.startsWith("ay-login://")) {
				view.loadUrl(url, DalratorLoginAdapter.getWebViewHeaders());
			}

			if (url.equals("ay-login://loginSuccess")) {
				Toast.makeText(
						LoginActivity.this,
						LoginActivity.this.getResources().getString(
								ResourceRegistry
										.getResourceId("R.string.login_success")),
						Toast.LENGTH_SHORT).show();
				UserInfoModule.isLogining = false;
				DalratorConfSetting.hasLogin = true;
				if (LoginUiActivity.loginUiActivity != null) {
					LoginUiActivity.loginUiActivity.finish();
					LoginUiActivity.loginUiActivity = null;
				}
				LoginActivity.this.finish();
				// Expects the activity on top of ActivityStack to be a UIViewAcitivity; the cast
				// fails otherwise. Its login UI is hidden.
				final UIViewAcitivity uiViewAcitivity = (UIViewAcitivity) ActivityStack
						.peek().get();
				uiViewAcitivity.getModuleLayout().hideLoginUi();
				// The cookies for webUrl go to userInfo under "aycookie" and, through the adapter,
				// into the WebView cookie store.
				cookies = CookieManager.getInstance().getCookie(webUrl);
				SpotLiveEngine.userInfo.edit()
						.putString("aycookie", cookies)
						.commit();
				// 将cookie写进webview的cookie中
				DalratorLoginAdapter.saveCookiesOnWebview(cookies);
				DalratorLoginAdapter.saveUserInfo(LoginActivity.this, null);

				// A mount is replayed only when both the transaction and the update interface were
				// left in DalratorLoginAdapter.
				if (null != DalratorLoginAdapter.transaction
						&& null != DalratorLoginAdapter.ayModuleUpdateInterface) {
					SpotLiveEngine.instance.mountLevelDescription(
							DalratorLoginAdapter.transaction,
							DalratorLoginAdapter.ayModuleUpdateInterface);
				}
			} else if (url.equals("ay-login://loginFailed")) {
				DalratorConfSetting.hasLogin = false;
				// On failure the top UIViewAcitivity itself is finished, not just its login UI as
				// on success.
				final UIViewAcitivity uiViewAcitivity = (UIViewAcitivity) ActivityStack
						.peek().get();
				uiViewAcitivity.finish();
				if (LoginUiActivity.loginUiActivity != null) {
					LoginUiActivity.loginUiActivity.finish();
					LoginUiActivity.loginUiActivity = null;
				}
				LoginActivity.this.finish();

				Toast.makeText(
						LoginActivity.this,
						LoginActivity.this.getResources().getString(
								ResourceRegistry
										.getResourceId("R.string.login_unsuccess")),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webViewPreviousState = PAGE_STARTED;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("登陆测试", "onPageFinished ---->" + url);

			// Example: page A starts, then redirects to B through shouldOverrideUrlLoading, so A's
			// finish sees PAGE_REDIRECTED and is skipped; B then starts and finishes under
			// PAGE_STARTED, and only then does the dialog close and the window turn opaque.
			if (webViewPreviousState == PAGE_STARTED) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				setActivityAlpha(1);
			}
		}
	}
}
