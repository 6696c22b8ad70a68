package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout used as a button (the login and submit bars): it is clickable and dims
 * while it is pressed, so a coloured bar shows the touch whatever its background.
 */
public class BaseRelativeLayout extends RelativeLayout {

	private static final float PRESSED_ALPHA = 0.6f;

	public BaseRelativeLayout(Context context) {
		super(context);
		setClickable(true);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? PRESSED_ALPHA : 1f);
	}
}
