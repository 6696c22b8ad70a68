/*
 * Returns the login pager to page 0, the same page the success callbacks in this package return
 * to.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivityFirstPageListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityFirstPageListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loginViewpager.setCurrentItem(0);
	}
}
