package com.dalrator.sdk.ui.stage;

import android.view.View;

class LoginUiActivityClosure5 implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityClosure5(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isNewUser = false;
		activity.loginViewpager.setCurrentItem(1);
		activity.changeViewPager2(activity.isNewUser);
		activity.resetViewpager2();
	}
}
