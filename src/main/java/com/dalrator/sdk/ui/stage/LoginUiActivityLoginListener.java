/*
 * Password login: after the double-click gate it copies the trimmed phone and password into the
 * activity's loginId and loginPsd. It checks their lengths and then starts a TelLoginTask with no
 * SMS code. The task gets a callback that empties both input fields.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.TelLoginTask;

class LoginUiActivityLoginListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityLoginListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			activity.loginId = activity.phone.getText().toString().trim();
			activity.loginPsd = activity.psd.getText().toString().trim();

			// Input shorter than 11 characters is rejected, including an empty field whose length
			// is 0; longer input passes, since only the minimum is checked.
			if (activity.loginId != null && activity.loginId.length() < 11) {
				Toast.makeText(activity, "请输入11位手机号", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Only the length is checked here, not whether the characters are digits.
			if (activity.loginPsd != null && activity.loginPsd.length() < 6) {
				Toast.makeText(activity, "请输入至少6位数字密码", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (activity.loginId.equals("") || activity.loginPsd.equals("")) {
				Toast.makeText(
						activity,
						MousekeTools.getTextFromResId(
                                activity,
								ResourceRegistry.getResourceId("R.string._incomplete_information_")),
						Toast.LENGTH_SHORT).show();
			} else {
				// The null third argument sits in the slot where the SMS submit handler passes the
				// SMS code.
				new TelLoginTask(activity.loginId, activity.loginPsd, null,
						activity, null, activity,
						new SpotliveModule.ClearSmsLoginUiListener() {
							@Override
							public void clear() {
								if (activity.phone != null)
									activity.phone.setText("");
								if (activity.psd != null)
									activity.psd.setText("");
							}
						}

				).execute();
			}
		}
	}
}
