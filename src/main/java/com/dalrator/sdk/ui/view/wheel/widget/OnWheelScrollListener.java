package com.dalrator.sdk.ui.view.wheel.widget;

/**
 * Told when the user starts turning a WheelView and when the wheel has come
 * to rest on an item (then WheelView.getCurrentItem() is the chosen one).
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
