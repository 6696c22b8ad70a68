/*
 * Submits the profile form. After a double-click gate it reads the last, first and display names
 * and requires the last and display names. It packs them with the chosen gender and fixed empty
 * fields into one JSON string, then posts that string as requestData to the edit-user-info URL
 * through UploadFilesAndMapTask. On success it clears the phone and password fields, returns to
 * page 0 and saves the user info through DalratorLoginAdapter; a failure is ignored.
 */
package com.dalrator.sdk.ui.stage;

import android.view.View;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LoginUiActivityInfoSubmitListener implements View.OnClickListener {
	final LoginUiActivity activity;

	LoginUiActivityInfoSubmitListener(LoginUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
			GetUserInfoInterface ui = null;

			// If the activity does not implement GetUserInfoInterface, the ClassCastException is
			// caught and ui stays null.
			try {
				ui = (GetUserInfoInterface) activity;
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			String ln = activity.lastName.getText().toString().trim();
			String fn = activity.firstName.getText().toString().trim();
			String un = activity.displayName.getText().toString().trim();

			// The first name may be empty; only the last and display names are required, and
			// whitespace-only input counts as empty because of the trim.
			if (ln.equals("") || un.equals("")) {
				Toast.makeText(
						activity,
						MousekeTools.getTextFromResId(
                                activity,
								ResourceRegistry.getResourceId("R.string._incomplete_information_")),
						Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> argsMap = new HashMap<String, String>();
                String argsStr = null;
                // If a put fails, argsStr stays null and requestData is sent as null.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("birthDay", "");
                    jsonObject.put("birthMonth", "");
                    jsonObject.put("birthYear", "");
                    jsonObject.put("contactPhone", "");
                    jsonObject.put("email", "");
                    jsonObject.put("firstName", fn);
                    jsonObject.put("gender", activity.getSexStr(activity.sexChooseStr));
                    jsonObject.put("lastName", ln);
                    jsonObject.put("organization", "");
                    jsonObject.put("street", "");
                    jsonObject.put("username", un);
                    argsStr = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                argsMap.put("requestData", argsStr);

				UploadFilesAndMapTask task = new UploadFilesAndMapTask(activity, null, argsMap);
				task.setCurrentUrl(DalratorConfSetting.CR_Edit_UserInfo_URL_New);
				task.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String response) {
						// Clears the phone and password fields used by the password login, then
						// shows page 0.
						if (activity.phone != null)
							activity.phone.setText("");
						if (activity.psd != null)
							activity.psd.setText("");
						activity.loginViewpager.setCurrentItem(0);

						DalratorLoginAdapter.tagEditUserInfo();
						// Same cast as above; a null ui is passed on to saveUserInfo if the
						// activity lacks the interface.
						GetUserInfoInterface ui = null;
						try {
							ui = (GetUserInfoInterface) activity;
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						DalratorLoginAdapter.saveUserInfo(activity, ui);
					}

					// Failures are not reported here, and the form keeps what was typed.
					@Override
					public void onFailed(String errorMsg) {
					}
				});
				task.execute();
			}
		}
	}
}
