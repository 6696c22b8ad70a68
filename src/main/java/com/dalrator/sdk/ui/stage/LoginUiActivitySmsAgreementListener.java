/*
 * Works like the login agreement handler, but is wired on the SMS side: it calls showXieyi only
 * when AvoidDoubleClick.clickAble() returns true.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class LoginUiActivitySmsAgreementListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivitySmsAgreementListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			activity.showXieyi();
		}
	}
}
