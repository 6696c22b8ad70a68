package com.dalrator.sdk.ui.stage;

import android.view.View;

import com.dalrator.sdk.settings.DalratorConfSetting;

class LoginUiActivityClosure2 implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityClosure2(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!DalratorConfSetting.viewOnHomePage)
			activity.finish();
	}
}
