/*
 * A BaseRelativeLayout subclass that adds no behaviour: its constructors and inflate hook only
 * pass through to the parent.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout_Login extends BaseRelativeLayout {

	public RelativeLayout_Login(Context context) {
		super(context);
	}

	public RelativeLayout_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayout_Login(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
