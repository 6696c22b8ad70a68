/*
 * Click handler that only calls the activity's showDialog, with no AvoidDoubleClick gate, unlike
 * the submit handlers.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivityBirthListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityBirthListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog();
	}
}
