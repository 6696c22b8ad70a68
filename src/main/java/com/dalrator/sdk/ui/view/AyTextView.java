package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;

/**
 * The app's plain text view (e.g. the start address of a route): a TextView
 * that, made in code, takes the theme's text colour; from a layout it keeps
 * the colour the layout gives.
 */
public class AyTextView extends TextView {

	public AyTextView(Context context) {
		super(context);
		init();
	}

	public AyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		setTextColor(ThemeColors.colorSlateGray);
	}
}
