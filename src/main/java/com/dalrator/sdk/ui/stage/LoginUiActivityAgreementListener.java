/*
 * Click handler that calls the activity's showXieyi, but only when AvoidDoubleClick.clickAble()
 * returns true at the moment of the click.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class LoginUiActivityAgreementListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityAgreementListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			activity.showXieyi();
		}

	}
}
