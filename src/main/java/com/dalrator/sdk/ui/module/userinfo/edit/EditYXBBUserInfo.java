/*
 * Lets a user edit their profile (display name, gender, birthdate and avatar) and submit it to the
 * server. setAndStart inflates and wires the form first, then fills it from the locally stored
 * UserInfo. Tapping the avatar opens an action sheet that starts the camera or the gallery on the
 * host activity. sendInitImageMessage hands the chosen path to the cropper, and
 * sendCropImageMessage stores the cropped path and posts a handler message that shows it as a
 * circular bitmap. The confirm button uploads the optional image with a requestData JSON built
 * from the form, and on err 0 it saves the returned info locally and pops the module.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_YixinBaby;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The avatar chooser's button taps come back to this module through the ActionSheet listener
 * methods below.
 */
public class EditYXBBUserInfo extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	RelativeLayout iconLayout;
	SpotliveImageView head_bg;
	SpotliveImageView userinfo_icon;
	RelativeLayout.LayoutParams params_img;
	/**
	 * Side of the square avatar in pixels. The handler also uses it as the target size when
	 * scaling a picked bitmap.
	 */
	int imgSize;
	TextView displayNameTitle;
	EditText displayNameValue;
	/**
	 * Order matters: index 0 starts the camera and index 1 the gallery in onOtherButtonClick.
	 */
	private String[] currentStr = { "拍照", "从相册中获取" };
	TextView sexTitle;
	private Spinner sexValue;
	private ArrayAdapter spinnerAdapter;
	TextView birthTitle;
	TextView birthValue;
	/**
	 * Written by SpinnerSelectedListener with a currentSexStr entry and turned back into a gender
	 * code by getSexStr when the form is submitted.
	 */
	String sexChooseStr;
	AyButton ok;
	LinearLayout mainLayout;
	/**
	 * Holds the locally stored profile after setLayoutValue; getPostMap later replaces it with a
	 * snapshot of the form.
	 */
	UserInfo currentInfo;

	public EditYXBBUserInfo(Context context) {
		super(context);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// On a 1080-pixel-wide screen imgSize is 216 and each margin is 216 / 6 = 36.
		imgSize = screenWidth / 5;
		int imgSpace = imgSize / 6;
		params_img = new RelativeLayout.LayoutParams(imgSize, imgSize);
		// Pins the avatar to the bottom edge of the header layout.
		params_img.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params_img.setMargins(imgSpace, imgSpace, imgSpace, imgSpace);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		DalratorLoginAdapter.tagEditUserInfo();
		// Must run before setLayoutValue, which writes into the views this finds.
		initMainLayout();
		setLayoutValue();
	}

	private void setLayoutValue() {
		currentInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (currentInfo != null) {
			currentInfo.showPersonImg(userinfo_icon, true, true);
			String name = currentInfo.getDisplayName();
			// The trimmed gender code picks the spinner row in currentSexStr order: "M" selects 1,
			// "F" selects 2, and blank or anything else selects the placeholder at 0.
			String sex = currentInfo.getGender().trim();
			String birth = currentInfo.getBirthdate();
			if (sex == null || sex.equals("")) {
				sexValue.setSelection(0);
			} else if (sex.equals("M")) {
				sexValue.setSelection(1);
			} else if (sex.equals("F")) {
				sexValue.setSelection(2);
			} else {
				sexValue.setSelection(0);
			}
			// A stored literal "null" counts as missing, as it does for the birthdate below, so
			// the hint shows instead of that text.
			if (name == null || "null".equals(name) || "".equals(name))
				displayNameValue.setHint("请输入");
			else
				displayNameValue.setText(name);
			if (birth == null || "null".equals(birth) || "".equals(birth))
				birthValue.setHint("请选择");
			else
				birthValue.setText(birth);
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.userinfo_yxbb_edit"),
				null);
		// currentLayout and params come from SpotliveModule.
		currentLayout.addView(mainLayout, params);
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_bg_layout"));
		// Header height is a third of the screen height, so a 1920-pixel screen gives 640.
		LinearLayout.LayoutParams params_relative = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				SpotliveTabBarRootActivity.getScreenHeight() / 3);
		iconLayout.setLayoutParams(params_relative);
		head_bg = (SpotliveImageView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_bg"));
		userinfo_icon = (SpotliveImageView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_icon"));
		userinfo_icon.setLayoutParams(params_img);
		head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		head_bg.setImageResource(UserInfo_YixinBaby.YXBB_UserInfo_Bg);
		displayNameTitle = (TextView) findViewById(
				mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_display_title"));
		displayNameValue = (EditText) findViewById(
				mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_display_value"));
		sexTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_sex_title"));
		sexValue = (Spinner) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_sex_value"));
		birthTitle = (TextView) findViewById(
				mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_birth_title"));
		birthValue = (TextView) findViewById(
				mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_birth_value"));
		ok = (AyButton) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.userinfo_yxbb_edit_post"));
		ok.setBackGroundResource(
				ResourceRegistry.getResourceId("R.drawable.bg_pink"),
				ResourceRegistry.getResourceId("R.drawable.bg_pink"),
				ThemeColors.colorSlateGray, ThemeColors.colorSlateGray);

		displayNameTitle.setText("小名");
		sexTitle.setText("性别");
		birthTitle.setText("生日");
		ok.setText("确定");

		displayNameValue.setHint("请输入");

		displayNameTitle.setTextSize(currentTxtSize);
		displayNameValue.setTextSize(currentTxtSize);
		sexTitle.setTextSize(currentTxtSize);
		birthTitle.setTextSize(currentTxtSize);
		birthValue.setTextSize(currentTxtSize);
		ok.setTextSize(currentTxtSize);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					editUserInfoRequest();
				}
			}
		});
		userinfo_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet();
				}
			}
		});
		birthValue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AvoidDoubleClick.clickAble()) {
					showDialog();
				}
			}
		});
		// currentSexStr is declared lower down but initialised with the instance, before the
		// constructor body runs, so it is filled by the time this runs.
		spinnerAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, currentSexStr);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexValue.setAdapter(spinnerAdapter);
		// Selections set in code by setLayoutValue also reach this listener, so sexChooseStr
		// follows the loaded gender even if the user never opens the spinner.
		sexValue.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View view, int position,
				long id) {
			// position indexes currentSexStr directly, so it stays in the range 0 to 2.
			sexChooseStr = currentSexStr[position];
			TextView text = (TextView) view;
			// Robolectric's spinner tells a selection made in code without its view
			if (text == null)
				return;
			// Restyles the shown item to match the text size of the other rows.
			text.setTextSize(currentTxtSize);
			text.setPadding(0, 0, 0, 0);
			text.setGravity(Gravity.LEFT);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private DatePickerDialog createDateDialog() {
		// The picker opens on today's date, not on the stored birthday.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(context, dateListener, year, month, day);
	}

	final void showDialog() {
		DatePickerDialog dialog = createDateDialog();
		dialog.show();
	}

	final void showActionSheet() {
		// Casting context requires the module to live in a FragmentActivity, because the sheet
		// needs its support fragment manager.
		ActionSheet
				.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			// The request codes from DazibaoModule let the host activity tell a camera result
			// (RESULT_TAKE_PHOTO) from a gallery result (RESULT_LOAD_IMAGE).
			Intent cameraIntent = new Intent();
			cameraIntent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(cameraIntent,
					DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(pickIntent,
					DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		}
	}

	/**
	 * Index 0 is the placeholder row, which getSexStr maps to an empty gender.
	 */
	String[] currentSexStr = { "请选择", "男", "女" };

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are zero-based like Calendar.MONTH, so month 8 with day 5 becomes
			// the suffix "-09-05" after padding.
			month = month + 1;
			StringBuffer sbm = new StringBuffer();
			if (month < 10) {
				String month_s = String.valueOf(month);
				sbm.append("0").append(month_s);
			} else {
				sbm.append(String.valueOf(month));
			}
			StringBuffer sbd = new StringBuffer();
			if (day < 10) {
				String day_s = String.valueOf(day);
				sbd.append("0").append(day_s);
			} else {
				sbd.append(String.valueOf(day));
			}
			// Gives the yyyy-MM-dd form that getPostMap splits on "-" into year, month and day.
			birthValue.setText(String.valueOf(year) + "-"
					+ sbm.toString() + "-" + sbd.toString());
		}
	};

	/**
	 * The only message code the handler acts on.
	 */
	final int initImage = 0;

	String imagePath;
	Bitmap showBm;

	/**
	 * Tied to the looper of the thread that built the module, so decoding and setting the avatar
	 * happen there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				AyLog.d("YXBB", "imagePath => " + imagePath);
				if (imagePath != null) {
					// Decodes the full file, then scales it to an imgSize square before drawing it
					// as a circle.
					showBm = BitmapFactory.decodeFile(imagePath);
					Bitmap ayBitmap = MousekeTools.getAyBitmap(showBm, imgSize, imgSize);
					userinfo_icon.setCircle(true, ayBitmap);
					userinfo_icon.setImageBitmap(ayBitmap);
				}
				break;
			}
		}
	};

	@Override
	public void sendCropImageMessage(String string) {
		super.sendCropImageMessage(string);
		Message msg = new Message();
		msg.what = initImage;
		// A null path keeps the previous imagePath, but the message is still sent, so the last
		// image is redrawn, or nothing happens if none was set.
		if (string != null) {
			imagePath = string;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void sendInitImageMessage(String string) {
		super.sendInitImageMessage(string);
		// The picked picture goes to the cropper first; the cropped file comes back through
		// sendCropImageMessage.
		editImage(string);
	}

	private void editImage(String string) {
		Intent cropIntent = new Intent(context, CropImageActivity.class);
		// The source path travels under the extra key before_crop_image.
		cropIntent.putExtra("before_crop_image", string);
		((FragmentActivity) context).startActivityForResult(cropIntent,
				DazibaoModule.RESULT_CropImage);
	}

	final void editUserInfoRequest() {
		List<String> images = new ArrayList<String>();
		// The avatar is attached only after a crop has set imagePath; otherwise only the form map
		// is sent.
		if (imagePath != null) {
			images.add(imagePath);
		}
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				UploadFile.getUploadFiles(images), getPostMap());
		task.setCurrentUrl(DalratorConfSetting.CR_Edit_UserInfo_URL_New);
		task.setResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(String responseStr) {
				try {
					JSONObject result = new JSONObject(responseStr);
					// Only a present err equal to 0 counts as success. Any other reply, a parse
					// exception or onFailed leaves the screen open and shows nothing.
					if (result.has("err")
							&& result.getInt("err") == 0) {
						if (result.has("info"))
							DalratorLoginAdapter.saveUserInfoStr(result
									.getString("info"));
						MousekeTools.showToast("提交成功", context);
						// Pops this module only after the returned info has been saved.
						ActivityStack.removeLast();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String responseStr) {
			}
		});
		task.execute();
	}

	private Map getPostMap() {
		Map map = new HashMap();
		String jsonValue = null;
		// Reassigns currentInfo to the form snapshot, so phone, email, first and last name and
		// address come from a freshly constructed UserInfo and not from the loaded profile.
		currentInfo = getEditUserInfo();
		try {
			JSONObject jobj = new JSONObject();
			String[] birth = currentInfo.getBirthdate().split("-");
			// Three parts means a yyyy-MM-dd value. An empty birthdate splits into a single empty
			// part, so all three birth fields are sent blank.
			if (birth.length == 3) {
				jobj.put("birthDay", birth[2]);
				jobj.put("birthMonth", birth[1]);
				jobj.put("birthYear", birth[0]);
			} else {
				jobj.put("birthDay", "");
				jobj.put("birthMonth", "");
				jobj.put("birthYear", "");
			}
			jobj.put("contactPhone", currentInfo.getPhone());
			jobj.put("email", currentInfo.getEmail());
			jobj.put("firstName", currentInfo.getFirstname());
			jobj.put("gender", currentInfo.getGender());
			jobj.put("lastName", currentInfo.getLastname());
			jobj.put("organization", "");
			jobj.put("street", currentInfo.getAddress());
			// The edited display name is sent as username.
			jobj.put("username", currentInfo.getDisplayName());
			// 数据包Json
			jsonValue = jobj.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole payload goes under requestData; if building the JSON throws, the value stays
		// null.
		map.put("requestData", jsonValue);
		return map;
	}

	private UserInfo getEditUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setDisplayName(displayNameValue.getText().toString().trim());
		userInfo.setBirthdate(birthValue.getText().toString().trim());
		userInfo.setGender(getSexStr(sexChooseStr));
		return userInfo;
	}

	/**
	 * Reverses the spinner labels to gender codes: the male label gives "M", the female label
	 * gives "F", and the placeholder or any other text gives an empty string.
	 */
	private String getSexStr(String str) {
		if (!str.equals("")) {
			if (str.equals("男")) {
				return "M";
			} else if (str.equals("女")) {
				return "F";
			} else
				return "";
		} else
			return "";
	}
}
