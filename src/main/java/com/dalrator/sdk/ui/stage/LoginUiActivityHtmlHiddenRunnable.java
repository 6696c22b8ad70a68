/*
 * Runnable that only clears the activity's htmlIsShowing flag when run; when it runs is up to
 * whoever schedules it.
 */
package com.dalrator.sdk.ui.stage;

class LoginUiActivityHtmlHiddenRunnable implements Runnable {
	final LoginUiActivity activity;

	LoginUiActivityHtmlHiddenRunnable(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.htmlIsShowing = false;
	}
}
