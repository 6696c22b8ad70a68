package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The cart icon that sits at the left end of a bottom bar (fast order, goods detail):
 * the same counting badge as {@link ShoppingCatButton}, shown at the icon's top left.
 */
public class ShoppingCatBtnFirst extends ShoppingCatButton {

	public ShoppingCatBtnFirst(Context context) {
		super(context);
	}

	public ShoppingCatBtnFirst(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int badgeGravity() {
		return Gravity.TOP | Gravity.LEFT;
	}
}
