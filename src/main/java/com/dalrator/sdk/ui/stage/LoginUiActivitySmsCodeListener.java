/*
 * Callbacks for GetCodeForSMSButton: onClick locks the SMS-page phone field and returns its
 * trimmed text, checkOver unlocks it, and checkUser stores the reported new-user flag on the
 * activity.
 */
package com.dalrator.sdk.ui.stage;

import com.dalrator.sdk.ui.view.GetCodeForSMSButton;

class LoginUiActivitySmsCodeListener implements GetCodeForSMSButton.SMSBtnListener {
	final LoginUiActivity activity;

	LoginUiActivitySmsCodeListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public String onClick() {
		activity.viewpager2_phone.setEnabled(false);
		return activity.viewpager2_phone.getText().toString().trim();
	}

	@Override
	public void checkOver() {
			activity.viewpager2_phone.setEnabled(true);
	}

	@Override
	public void checkUser(boolean isNewUser) {
		activity.isNewUser = isNewUser;
	}
}
