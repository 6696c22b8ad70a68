package com.dalrator.sdk.ui.stage;

import android.view.View;

import com.dalrator.sdk.tools.AvoidDoubleClick;

class LoginUiActivityClosure3 implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityClosure3(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			activity.showXieyi();
		}

	}
}
