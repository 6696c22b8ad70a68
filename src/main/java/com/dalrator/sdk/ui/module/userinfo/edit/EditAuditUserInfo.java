/*
 * Screen module that edits a company's name, phone, email and picture and submits them for audit.
 * setAndStart inflates the layout and fills the fields from the stored user info. Tapping the
 * picture opens the camera activity, and a later sendInitImageMessage call hands the image path to
 * ImageHandler, which shows the picture and makes it the single upload file. On submit the email
 * is checked, any running AuditTask is cancelled, and a new one posts the form fields with
 * uploadFiles; an ok reply removes the last entry of ActivityStack.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.EmailAddressIslegal;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.userinfo.functions.audit.AuditTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAuditUserInfo extends SpotliveModule {

	EditText_Login companyEmail, companyPhone, companyName;
	RelativeLayout_Login submitLayout;
	TextView_Login submitTxt;
	SpotliveImageView userIcon;
	/**
	 * Message code that ImageHandler handles as case 0; the two values must stay equal.
	 */
	private final int initImage = 0;
	/**
	 * Null until a picture is chosen; after that, ImageHandler keeps it at exactly one UploadFile.
	 */
	List uploadFiles;
	Bitmap showBm;
	String imagePath;
	BitmapDisplaySize displaySize;
	/**
	 * Edge length in pixels of the square picture, set in initMainLayout and used by ImageHandler
	 * to scale the bitmap.
	 */
	int imgSize = 0;
	AuditTask auditTask;
	private LinearLayout mainLayout;
	UserInfo currentUserInfo;

	public EditAuditUserInfo(Context context) {
		super(context);
		
		// Created in the constructor, so the Handler binds to the looper of the thread that builds
		// the module, and ImageHandler updates the views on that thread.
		handler = new ImageHandler(this);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		DalratorLoginAdapter.tagEditUserInfo();
		
		setTitle("编辑企业信息");
		initMainLayout();
	}

	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			subMit();
		}
	};
	final Handler handler;

	final void subMit() {
			boolean pw1IsSuccess = checkEmail();
			// A non-empty email that fails the format check stops the submit; checkEmail has
			// already shown the toast.
			if (pw1IsSuccess) {
				// An earlier task is cancelled and dropped first, so only the latest submit
				// reports back.
				if (auditTask != null) {
					if (!auditTask.isCancelled())
						auditTask.cancel(true);
					
					auditTask = null;
				}
				// uploadFiles is passed as it stands, which is null when no picture was chosen,
				// and getPostMap reads the field values at this moment.
				auditTask = new AuditTask(uploadFiles, getPostMap(), context);
				auditTask.setPostUrl(DalratorConfSetting.CR_Edit_UserInfo_URL);
				auditTask
						.setListener(new AuditTask.AuditSuccessListener() {

							@Override
							public void afterUpdateSuccess(String msg) {
								try {
									JSONObject resultObj = new JSONObject(msg);

									// A reply without a result key shows no toast and leaves the
									// screen as it is; only result ok removes the last entry of
									// ActivityStack.
									if (resultObj.has("result")) {
										if (resultObj.getString("result")
												.equals("ok")) {
											Toast.makeText(context, "提交成功",
													Toast.LENGTH_SHORT).show();
											ActivityStack.removeLast();
										} else {
											Toast.makeText(context, "提交失败",
													Toast.LENGTH_SHORT).show();
										}
									}

								} catch (JSONException e) {
									// Reply text that is not a JSON object counts as a failed
									// submit.
									e.printStackTrace();
									Toast.makeText(context, "提交失败",
											Toast.LENGTH_SHORT).show();
								}

							}

						});
				auditTask.execute();
			}
	}
	private boolean checkEmail() {
		String email = companyEmail.getText().toString().trim();
		// An empty email passes, so only a non-empty one must satisfy EmailAddressIslegal.isEmail.
		if ("".equals(email)) {
			return true;
		} else {
			if (EmailAddressIslegal.isEmail(email)) {
				return true;
			} else {
				Toast.makeText(context, "邮箱格式错误", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	private Map getPostMap() {
		Map result = new HashMap();
		String organizationName = companyName.getText().toString().trim();
		String organizationPhone = companyPhone.getText().toString().trim();
		String organizationEmail = companyEmail.getText().toString().trim();

		// Every edit sends these fixed operation and action values; the three field values are
		// trimmed and may be empty strings.
		result.put("operation", "socialInfo");
		result.put("action", "1");

		result.put("organizationName", organizationName);
		result.put("organizationPhone", organizationPhone);
		result.put("organizationEmail", organizationEmail);
		return result;
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.resolve("R.layout.edit_audit_userinfo"), null);
		currentLayout.addView(mainLayout, params);

		userIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceRegistry.resolve("R.id.edit_audit_user_addicon_img"));
		companyName = (EditText_Login) findViewById(mainLayout,
				ResourceRegistry.resolve("R.id.edit_audit_user_name_value"));
		companyPhone = (EditText_Login) findViewById(mainLayout,
				ResourceRegistry.resolve("R.id.edit_audit_user_phone_value"));
		companyEmail = (EditText_Login) findViewById(mainLayout,
				ResourceRegistry.resolve("R.id.edit_audit_user_email_value"));

		submitLayout = (RelativeLayout_Login) findViewById(mainLayout,
				ResourceRegistry.resolve("R.id.edit_audit_user_login_layout"));
		submitTxt = (TextView_Login) findViewById(mainLayout,
				ResourceRegistry.resolve("R.id.edit_audit_user_login"));

		submitLayout.setOnClickListener(submitListener);
		submitTxt.setOnClickListener(submitListener);
		submitTxt.setTextColor(ThemeColors.colorWhite);
		// Holds the full screen width. A fifth of it sizes the square picture: a width of 1080
		// gives 216 px and a left margin of 648.
		int widDiv2 = SpotliveTabBarRootActivity.getScreenWidth();
		int wid = widDiv2 / 5;
		imgSize = wid;
		displaySize = new BitmapDisplaySize();
		displaySize.setHeight(wid);
		displaySize.setWidth(wid);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(wid, wid);
		lay.leftMargin = wid * 3;
		lay.addRule(RelativeLayout.START_OF);
		userIcon.setLayoutParams(lay);

		String string = DalratorLoginAdapter.getUserInfoStr();
		// Without stored user info, or when it does not parse, the fields stay blank and the
		// picture gets no click listener, so no new picture can be chosen.
		if (string != null) {
			currentUserInfo = UserInfo.getUserInfo(string);
			if (currentUserInfo != null) {
				companyEmail.setText(currentUserInfo.getOrganizationEmail());
				companyName.setText(currentUserInfo.getOrganizationName());
				companyPhone.setText(currentUserInfo.getOrganizationPhone());
				currentUserInfo
						.showPersonImg(userIcon, true, true);
				userIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores a tap that AvoidDoubleClick reports as too soon, so the camera
						// is not opened twice.
						if (!AvoidDoubleClick.clickAble())
							return;
						
						Intent intent = new Intent();
						// The camera starts from the activity on top of ActivityStack, with
						// DazibaoModule.RESULT_TAKE_PHOTO as the request code.
						intent.setClass((Context) ActivityStack.peek().get(),
								DalratorCamera.class);
						((UIViewAcitivity) ActivityStack.peek().get())
								.startActivityForResult(intent,
										DazibaoModule.RESULT_TAKE_PHOTO);
					}
				});
			}
		}
	}

	@Override
	public void sendInitImageMessage(String url) {
		super.sendInitImageMessage(url);
		
		Message msg = new Message();
		msg.what = initImage;
		// A null url keeps the earlier path, so the message shows and queues the previous picture
		// again, or does nothing if no path was ever set.
		if (url != null) {
			imagePath = url;
		}
		handler.sendMessage(msg);
	}

}
