/*
 * Builds the dialog's views in code on each call and sizes its window to 90% by 80% of the screen
 * once it is shown. One static field, shared by every call, holds the model of the open dialog. It
 * is set after show() and cleared by the dialog's own dismiss listener, which then forwards to the
 * caller's listener.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * Shows an HTML page that came from the server (an item's description) in a dialog over the
 * screen: a title bar with a close button above a WebView. Relative links and images of the
 * page resolve against the current server. One dialog per model at a time: while the dialog
 * for a model (e.g. "MC_ITEM_ID=12") is open, asking for it again does nothing.
 */
public class SpotliveAlertDialog extends Dialog {

	/**
	 * Model of the dialog now on screen, or null when none is open or the open one was given no
	 * model; static, so it is shared by all callers and contexts.
	 */
	private static String showingModelVec;

	private SpotliveAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void alertHtmlInforFromServer(Context context, String title, String html,
			final String modelVec, boolean cancelable, final DialogInterface.OnDismissListener onDismissListener) {
		// A null modelVec never matches, so dialogs without a model are always shown, even several
		// at once.
		if (modelVec != null && modelVec.equals(showingModelVec)) {
			return;
		}
		final SpotliveAlertDialog dialog = new SpotliveAlertDialog(context);
		// 12dp in pixels; the title's side padding is four times this.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);

		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(DalratorConfSetting.app_title_color);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setSingleLine(true);
		// Equal 48dp padding on both sides keeps the centred title clear of the close button
		// aligned right, and still centred.
		titleView.setPadding(pad * 4, pad, pad * 4, pad);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(titleView, titleParams);
		TextView close = new TextView(context);
		close.setText("\u00d7");
		close.setTextColor(DalratorConfSetting.app_title_color);
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		close.setGravity(Gravity.CENTER);
		close.setPadding(pad, 0, pad, 0);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(close, closeParams);
		content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		webView.setBackgroundColor(Color.WHITE);
		// A null html loads an empty page instead of being passed on.
		webView.loadDataWithBaseURL(DalratorConfSetting.CurrentHost, html == null ? "" : html, "text/html",
				"utf-8", null);
		// Height 0 with weight 1 lets the WebView take all the height left under the title bar.
		content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		dialog.setContentView(content);
		// Back always closes the dialog; a touch outside closes it only when cancelable is true.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// Cleared however the dialog closes (close button, Back or an outside touch), so
				// the same model can be opened again.
				showingModelVec = null;
				if (onDismissListener != null) {
					onDismissListener.onDismiss(d);
				}
			}
		});
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The size is set after show(), on the window's attributes; e.g. a 1080x1920 screen gives
		// a 972x1536 dialog.
		dialog.show();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels * 9 / 10;
		lp.height = context.getResources().getDisplayMetrics().heightPixels * 4 / 5;
		window.setAttributes(lp);
		// Recorded only once the dialog is up; from here on a call for the same model returns at
		// the guard.
		showingModelVec = modelVec;
	}
}
