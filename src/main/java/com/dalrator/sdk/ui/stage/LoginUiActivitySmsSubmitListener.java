/*
 * Submits the SMS page: it copies the phone, password, SMS code and repeated password into the
 * activity, validates them and starts a TelLoginTask with the code. Its clear callback empties the
 * login fields and either moves to page 2 when register is set, or shows a dialog whose click
 * returns to page 0 and saves user info. In both cases it then stops the code button's timer.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.view.AyDialog;

class LoginUiActivitySmsSubmitListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivitySmsSubmitListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			activity.loginId = activity.viewpager2_phone.getText().toString()
                    .trim();
			activity.loginPsd = activity.viewpager2_psd.getText().toString()
                    .trim();
			activity.loginSmsCode = activity.viewpager2_code_num.getText()
                    .toString().trim();
			activity.loginPsdAg = activity.viewpager2_psd_ag.getText()
                    .toString().trim();
			// This runs before the emptiness test, so an empty password gets this toast rather
			// than the incomplete-information one.
			if (activity.loginPsd != null && activity.loginPsd.length() < 6) {
				Toast.makeText(activity, "请输入至少六位数字密码", Toast.LENGTH_SHORT)
                        .show();
				return;
			}
			// The repeated password is not tested for emptiness; if it is empty while the password
			// is not, the equality check below rejects it.
			if (activity.loginId.equals("")
                    || activity.loginPsd.equals("")
					|| activity.loginSmsCode.equals("")) {
				Toast.makeText(
						activity,
						MousekeTools.getTextFromResId(
                                activity,
								ResourceRegistry.getResourceId("R.string._incomplete_information_")),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!activity.loginPsd.equals(activity.loginPsdAg)) {
					Toast.makeText(activity, "密码输入不一致", Toast.LENGTH_SHORT).show();
				} else {
					new TelLoginTask(activity.loginId, activity.loginPsd,
                            activity.loginSmsCode, activity, null, activity,
							new SpotliveModule.ClearSmsLoginUiListener() {
								@Override
								public void clear() {
									if (activity.phone != null)
										activity.phone.setText("");
									if (activity.psd != null)
										activity.psd.setText("");

									// When the activity's register flag is true, the next step is
									// page 2 and no dialog is shown.
									if (activity.register) {
										activity.loginViewpager.setCurrentItem(2);
									} else {
										AyDialog dialog = new AyDialog(activity);
										dialog.show("温馨提示", "注册成功");
										dialog.setListener(new AyDialog.AyDialogListener() {
											@Override
											public void afterClick() {
												activity.loginViewpager
                                                        .setCurrentItem(0);
												DalratorLoginAdapter.tagEditUserInfo();
												// Passes null as the user-info source, unlike the
												// profile handler, which passes the activity.
												DalratorLoginAdapter.saveUserInfo(activity, null);
											}
										});
									}

									// This runs on both branches, so the countdown stops whether
									// or not the dialog is shown.
									if (activity.viewpager2_getcode != null)
										activity.viewpager2_getcode
                                                .stopTimer();
								}
							}

					).execute();
				}
			}
		}
	}
}
