package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

/**
 * Listener of a button in the title bar (back, favorite): {@link #backClick(View)} runs once per tap.
 */
public abstract class BackClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			backClick(v);
		}
	}

	public abstract void backClick(View v);
}
