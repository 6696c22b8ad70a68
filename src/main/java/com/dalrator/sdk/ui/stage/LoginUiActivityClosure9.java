package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivityClosure9 implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityClosure9(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loginViewpager.setCurrentItem(0);
	}
}
