/*
 * Mirrors the register handler with isNewUser set to false: it shows pager page 1, configures it
 * for an existing user, then resets it.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivitySmsLoginListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivitySmsLoginListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isNewUser = false;
		activity.loginViewpager.setCurrentItem(1);
		activity.changeViewPager2(activity.isNewUser);
		activity.resetViewpager2();
	}
}
