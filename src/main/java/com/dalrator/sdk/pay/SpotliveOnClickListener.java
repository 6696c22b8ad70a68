package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * A click listener that ignores a fast second tap: {@link #click(View)} runs only once per tap.
 */
public abstract class SpotliveOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			click(v);
		}
	}

	public abstract void click(View v);
}
