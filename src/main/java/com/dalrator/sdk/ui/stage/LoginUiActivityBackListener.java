/*
 * Back-button handler that closes the login activity, unless DalratorConfSetting.viewOnHomePage is
 * set, in which case the click does nothing.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

import com.dalrator.sdk.settings.DalratorConfSetting;

class LoginUiActivityBackListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityBackListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!DalratorConfSetting.viewOnHomePage)
			activity.finish();
	}
}
