package com.dalrator.sdk.tools;

/** Lets a click through only when the previous one is far enough behind. */
public class AvoidDoubleClick {
	private static final long MIN_INTERVAL = 500;
	private static long lastClickTime = 0;

	public static synchronized boolean clickAble() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < MIN_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
