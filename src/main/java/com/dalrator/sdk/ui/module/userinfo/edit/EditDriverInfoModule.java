/*
 * Builds the driver profile editing screen. It inflates a layout, fills the name, nickname, phone,
 * plate and gender fields from the stored user info, and lets the user tap the icon to take or
 * pick a photo, which is then cropped and shown. On confirm it checks the plate, then starts two
 * independent requests: a collection request carrying the plate, and an upload of the profile JSON
 * plus the optional photo. Each success increments tastIndex, and checkTaskOver closes the screen
 * only once both have succeeded. setAndStart must run first, because it creates the views that
 * every other method reads.
 */
package com.dalrator.sdk.ui.module.userinfo.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheetListener so that the photo-source sheet opened by showActionSheet reports
 * the user's choice back to onOtherButtonClick.
 */
public class EditDriverInfoModule extends SpotliveModule implements ActionSheet.ActionSheetListener{
	private LinearLayout mainLayout;
	private Spinner sex;
	TextView_Login sexTitle;
	SpotliveImageView driverIcon;
	private TextView displayNameTitle;
	private TextView phoneTitle;
	private TextView carNumberTitle;
	
	private EditText firstName;
	private EditText lastName;
	private EditText displayName;
	private EditText phone;
	EditText carNumber;
	
	private ArrayAdapter spinnerAdapter;
	/**
	 * The order of these labels matters: onOtherButtonClick treats index 0 as the camera and index
	 * 1 as the gallery.
	 */
	private String[] currentStr = { "拍照", "从相册中获取" };
	/**
	 * Message code the handler uses to redraw the icon from imagePath.
	 */
	private final int initImage = 0;
	/**
	 * Field and label text is three units smaller than the window title; for example, a title size
	 * of 18 gives 15.
	 */
	private int currentTXTSize = DalratorConfSetting.window_title_txtsize - 3;
	String imagePath;
	
	Bitmap showBm;
	/**
	 * Passed both to the plate collection builder and to sendRequest, so both calls use the same
	 * operation.
	 */
	private String currentOperation = "write";
	
	/**
	 * Counts how many of the two submit requests have succeeded; the confirm handler resets it to
	 * 0 on every attempt.
	 */
	int tastIndex = 0;
	/**
	 * Spinner positions follow this array: 0 is the placeholder, 1 is matched to gender "M" and 2
	 * to "F" in initUi.
	 */
	String[] currentSexStr = { "请选择", "男", "女" };
	/**
	 * Maps a spinner label to a gender code; any other label, including the placeholder, gives an
	 * empty string. A null argument throws, because equals is called on it.
	 */
	private String getSexStr(String sex) {
		if (!sex.equals("")) {
			if(sex.equals("男")){
				return "M";
			}else if(sex.equals("女")){
				return "F";
			}
		}
		return "";
	}
	
	/**
	 * Runs on the looper of the thread that created the module; it decodes the cropped file and
	 * shows it scaled into the icon box.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				
				// When no image path has been stored yet, the message is ignored and the icon
				// keeps whatever showPersonImg loaded.
				if (imagePath != null) {
					showBm = BitmapFactory.decodeFile(imagePath);
				
					driverIcon.setImageBitmap(MousekeTools.getAyBitmap(showBm, imgSize, imgSize));
				}
				break;
			}
		}
	};
	private int iconWidth;
	public EditDriverInfoModule(Context context) {
		super(context);
		// The icon is 9/40 of the screen width; for example, 1080 px gives 243, which getRightSize
		// then adjusts.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() * 9 / 40;
		iconWidth = (int) MousekeTools.getRightSize(iconWidth, 0, 0);
		// imgSize is also the target for bitmap scaling, so the decoded photo matches the icon's
		// square layout box.
		imgSize = iconWidth;
		iconP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		// Labels share the icon's width so they line up in one column.
		titleP = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		uploadFiles = new ArrayList();
		requestCollections = new ArrayList();
		operator = new CollectionOperator(context);
	}

	int imgSize;
	private LinearLayout.LayoutParams iconP;
	private LinearLayout.LayoutParams titleP;
	@Override
	public void setAndStart(AyTransaction trans) {
		DalratorLoginAdapter.tagEditUserInfo();
		initLayout();
		editSendBtn();
		initUi();
	}

	/**
	 * Trims the plate, converts it with exChange2 and sends it as the only collection;
	 * requestCollections is cleared first so an earlier entry is never re-sent.
	 */
	final void submitCarNumber() {
		
		String carNumberStr = carNumber.getText().toString().trim();
		carNumberStr = UserInfo.exChange2(carNumberStr);
		AyLog.d("carNo", carNumberStr);
		
		ShunfengcheCollection carC = ShunfengcheCollection.getDriverCarNumberCollection(carNumberStr, currentOperation);
		requestCollections.clear();
		requestCollections.add(carC);
		String requestData = ShunfengcheCollection.getEntity(requestCollections);
		operator.sendRequest(requestData, currentOperation, new CollectionOperator.CollectionResultListener() {
			
			@Override
			public void onSuccess(String requestData) {
				tastIndex++;
				checkTaskOver();
			}
			
			@Override
			public void onFailed(String requestData) {
				// A failure only shows a toast and leaves the counter unchanged, so the screen
				// stays open.
				Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Closes only at exactly 2: plate success makes 1, upload success makes 2, and then the
	 * activity is popped. If either request fails, the count stops at 1 or less.
	 */
	final void checkTaskOver() {
		if(tastIndex==2){
			ActivityStack.removeLast();
			// 发送成功
			Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
		}
	}
	private List requestCollections;
	private CollectionOperator operator;
	/**
	 * Styles the title-bar button with colours that depend on the current app, then installs the
	 * confirm handler.
	 */
	private void editSendBtn() {
		title_right_btn.setVisibility(View.VISIBLE);
		
		if(CurrentApp.currentAppIsWuliushijie()){
			title_right_btn.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"),
					ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"), ThemeColors.colorLightGray,
					ThemeColors.colorWhite);
		}else{
			title_right_btn.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"),
					ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"), ThemeColors.colorWhite,
					Color.BLACK);
		}
		title_right_btn.setText(getResources().getString(ResourceRegistry.getResourceId("R.string.positive")));
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble()){
					return;
				}
				String carNumberStr = carNumber.getText().toString().trim();
				// The empty check comes before the format check; either one shows a dialog and
				// returns before any request starts.
				if(carNumberStr.equals("")){
					AyDialog.showSimpleMsgOnlyOk(context, "请输入车牌号");
					return;
				}
				if(!UserInfo.isCarnumberNO(carNumberStr)){
					AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
					return;
				}
				// Reset before both requests start, so successes from an earlier attempt do not
				// count toward this one.
				tastIndex = 0;
				// Both requests run without waiting for each other; the order they finish in does
				// not matter, because each one only increments the counter.
				submitCarNumber();
				// Must run before the task is built, so the list the task receives reflects the
				// current imagePath.
				resetUploadFiles();
				UploadFilesAndMapTask mTask = new UploadFilesAndMapTask(context, uploadFiles, getPostMap());
				mTask.setCurrentUrl(DalratorConfSetting.CR_Edit_UserInfo_URL_New);
				mTask.setResponseListener(new BaseTask.ResponseListener() {
					
					@Override
					public void onSuccess(String response) {
						tastIndex++;
						checkTaskOver();
					}
					
					@Override
					public void onFailed(String response) {
						Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
					}
				});
				mTask.execute();
				
				
			}
		});
	}
	List uploadFiles;
	/**
	 * Adds an entry when a photo was chosen and empties the list otherwise. fileName is the last
	 * path segment; for example, /sdcard/a/b.jpg gives b.jpg.
	 */
	final void resetUploadFiles() {
		if (imagePath != null) {
			UploadFile file = new UploadFile();
			File upFile = new File(imagePath);
			file.fileName = upFile.getName();
			file.filePath = imagePath;
			uploadFiles.add(file);
		} else {
			uploadFiles.clear();
		}
	}
	
	UserInfo currentUserInfo;
	/**
	 * Returns a map whose single key, requestData, holds the edited fields as a JSON string. It
	 * also replaces currentUserInfo with the edited snapshot.
	 */
	final Map getPostMap() {
		Map params = new HashMap();
		String requestData = null;
		
		currentUserInfo = getEditUserInfo();
		
		try {
			JSONObject json = new JSONObject();
			try {
				String birthdate = currentUserInfo.getBirthdate();
				// "1990-05-12" gives year 1990, month 05 and day 12. Any other shape gives three
				// empty strings. If getBirthdate returns null, the split throws, the inner catch
				// swallows it and the birth keys are left out.
				String[] birthdays = birthdate.split("-");
				if (birthdays.length == 3) {
					json.put("birthDay", birthdays[2]);
					json.put("birthMonth", birthdays[1]);
					json.put("birthYear", birthdays[0]);
				} else {
					json.put("birthDay", "");
					json.put("birthMonth", "");
					json.put("birthYear", "");
				}
			} catch (Exception e) {
			}
			json.put("contactPhone", currentUserInfo.getPhone());
			json.put("email", currentUserInfo.getEmail());
			json.put("firstName", currentUserInfo.getFirstname());
			json.put("gender", currentUserInfo.getGender());
			json.put("lastName", currentUserInfo.getLastname());
			json.put("organization", "");
			json.put("street", currentUserInfo.getAddress());
			json.put("username", currentUserInfo.getDisplayName());
			requestData = json.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.put("requestData", requestData);
		return params;
	}
	/**
	 * Takes a snapshot of the trimmed text fields only. Gender, email, address and birthdate are
	 * not set here, so getPostMap reads whatever a fresh UserInfo holds for them.
	 */
	private UserInfo getEditUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setFirstname(firstName.getText().toString().trim());
		userInfo.setLastname(lastName.getText().toString().trim());
		userInfo.setPhone(phone.getText().toString().trim());
		userInfo.setDisplayName(displayName.getText().toString().trim());
		userInfo.setCarNumber(carNumber.getText().toString().trim());
		
		return userInfo;
	}

	private void initLayout() {
		// Inflated without a parent, then attached to currentLayout using the inherited params.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.edit_driver_info"), null);
		currentLayout.addView(mainLayout, params);
		
		driverIcon = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_icon"));
		driverIcon.setLayoutParams(iconP);
		
		lastName = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_lastname"));
		firstName = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_firstname"));
		lastName.setTextSize(currentTXTSize);
		firstName.setTextSize(currentTXTSize);
		
		
		displayNameTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_display"));
		phoneTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_phone"));
		carNumberTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_carnumber"));
		sexTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_sex"));
		sex = (Spinner) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_sex_choose"));
		// The four labels share one titleP instance.
		sexTitle.setLayoutParams(titleP);
		displayNameTitle.setLayoutParams(titleP);
		phoneTitle.setLayoutParams(titleP);
		carNumberTitle.setLayoutParams(titleP);
		
		sexTitle.setText("性别");
		displayNameTitle.setText("昵称");
		phoneTitle.setText("电话");
		carNumberTitle.setText("车牌");
		
		sexTitle.setTextColor(Color.BLACK);
		displayNameTitle.setTextColor(Color.BLACK);
		phoneTitle.setTextColor(Color.BLACK);
		carNumberTitle.setTextColor(Color.BLACK);
		
		sexTitle.setTextSize(currentTXTSize);
		displayNameTitle.setTextSize(currentTXTSize);
		phoneTitle.setTextSize(currentTXTSize);
		carNumberTitle.setTextSize(currentTXTSize);
		
		displayName = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_display_enter"));
		phone = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_phone_enter"));
		carNumber = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.edit_driver_carnumber_enter"));
		sexTitle.setTextColor(Color.BLACK);
		displayName.setTextColor(Color.BLACK);
		phone.setTextColor(Color.BLACK);
		carNumber.setTextColor(Color.BLACK);
		
		displayName.setTextSize(currentTXTSize);
		phone.setTextSize(currentTXTSize);
		carNumber.setTextSize(currentTXTSize);

		// The adapter is backed by currentSexStr, so its positions are the same indices that
		// initUi passes to setSelection.
		spinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
				currentSexStr);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex.setAdapter(spinnerAdapter);

		sex.setOnItemSelectedListener(new SpinnerSelectedListener());
		
	}
	/**
	 * Stores the chosen label in sexChooseStr and restyles the selected item so it matches the
	 * other fields.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		
		public void onItemSelected(AdapterView parent, View view, int position, long id) {
			// 记录所选性别，并调整选中项的显示样式
			sexChooseStr = currentSexStr[position];
		
			// The cast relies on simple_spinner_item inflating a TextView.
			TextView tv = (TextView) view;
			tv.setTextSize(currentTXTSize);
			tv.setPadding(0, 0, 0, 0);
			tv.setGravity(Gravity.LEFT);
		}

		
		public void onNothingSelected(AdapterView parent) {
		}
	}
	String sexChooseStr;
	/**
	 * Requires context to be a FragmentActivity, or the cast throws; the button the user picks
	 * arrives at onOtherButtonClick.
	 */
	final void showActionSheet() {
		ActionSheet
				.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent,
					DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
			break;

		}
	}
	@Override
	public void sendCropImageMessage(String imagePath) {
		super.sendCropImageMessage(imagePath);
		Message msg = new Message();
		msg.what = initImage;
		if (imagePath != null) {
			this.imagePath = imagePath;
		}
		handler.sendMessage(msg);
	}
	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		editImage(imagePath);
	}
	/**
	 * 启动图片编辑界面
	 * @param imagePath
	 */
	private void editImage(String imagePath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// The "before_crop_image" extra carries the path of the image to crop.
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}
	/**
	 * Fills the form from the stored user info string. If the string is missing or fails to parse,
	 * the fields stay empty and the icon gets no click listener.
	 */
	private void initUi() {
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr != null) {
			
			currentUserInfo = UserInfo.getUserInfo(userInfoStr);
			if (currentUserInfo != null) {
				currentUserInfo.showPersonImg(driverIcon);
				driverIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(AvoidDoubleClick.clickAble()){
							showActionSheet();
						}
					}
				});
				
				String firstname = currentUserInfo.getFirstname();
				String lastname = currentUserInfo.getLastname();
				String displayname = currentUserInfo.getDisplayName();
				String carnumber = currentUserInfo.getCarNumber();
				String gender = currentUserInfo.getGender();
				
				// "M" selects position 1 and "F" selects position 2; any other value, or an empty
				// one, selects the placeholder at 0.
				if(gender!="null"&&!gender.equals("")){
					if(gender.equals("M")){
						sex.setSelection(1);
					}else if(gender.equals("F")){
						sex.setSelection(2);
					}else{
						sex.setSelection(0);
					}
				}else{
					sex.setSelection(0);
				}
				
				// Each field follows the same rule: a missing, empty or "null" value shows a hint,
				// otherwise the stored text is filled in.
				if (carnumber == "null" || carnumber == null || "".equals(carnumber))
					carNumber.setHint("请输入");
				else {
					carNumber.setText(carnumber);
				}
				if (firstname == "null" || firstname == null || "".equals(firstname))
					firstName.setHint("名");
				else {
					firstName.setText(firstname);
				}
				if (lastname == "null" || lastname == null || "".equals(lastname))
					lastName.setHint("姓");
				else {
					lastName.setText(lastname);
				}
				if (displayname == "null" || displayname == null || "".equals(displayname))
					displayName.setHint("请输入");
				else {
					displayName.setText(displayname);
				}
				String phonenumber = currentUserInfo.getPhone();
				if (phonenumber == "null" || phonenumber == null || "".equals(phonenumber))
					phone.setHint("phone");
				else {
					phone.setText(phonenumber);
				}
				
			}
		}
		
	}
}
