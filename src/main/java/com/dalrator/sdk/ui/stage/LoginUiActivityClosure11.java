package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivityClosure11 implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityClosure11(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog();
	}
}
