package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the shop screens (names, prices, stock, counts); declared in their layouts.
 */
public class PayTextView extends TextView {

	public PayTextView(Context context) {
		super(context);
	}

	public PayTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PayTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
