package com.dalrator.sdk.ui.stage;

class LoginUiActivityClosure13 implements Runnable {
	final LoginUiActivity activity;

	LoginUiActivityClosure13(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.htmlIsShowing = false;
	}
}
