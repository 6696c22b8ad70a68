/*
 * Opens pager page 1 in new-user mode; isNewUser is set first because it is passed to
 * changeViewPager2, and resetViewpager2 runs after that.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivityRegisterListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityRegisterListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isNewUser = true;
		activity.loginViewpager.setCurrentItem(1);
		activity.changeViewPager2(activity.isNewUser);
		activity.resetViewpager2();
	}
}
