package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;

import com.dalrator.sdk.engine.ResourceRegistry;

/**
 * The app's "loading" dialog: a spinner and a short text on a small dark
 * panel, shown while a task talks to the server. The int is the dialog theme;
 * 0 takes the app's own progress theme.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme != 0 ? theme : ResourceRegistry.getResourceId("R.style.custom_progress_dialog"));
		setContentView(ResourceRegistry.getResourceId("R.layout.custom_progress_dialog"));
		setCanceledOnTouchOutside(false);
	}
}
