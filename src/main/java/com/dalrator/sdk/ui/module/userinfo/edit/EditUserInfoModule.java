/*
 * Shows a profile editing screen, fills it from the stored user info string, and posts the edited
 * fields plus an optional cropped avatar to the edit-user-info URL. setAndStart calls
 * initEditLayout, which inflates and binds every view, wires the date, gender and avatar listeners
 * and then copies saved values in; setAndStart then calls editSendBtn to arm the title button. On
 * send, getEditUserInfo reads the views, getPostMap turns them into one JSON string under
 * "requestData", and UploadFilesAndMapTask sends it along with imagePath if one was set. A new
 * avatar goes from the action sheet choice to the camera or gallery, then to the crop screen via
 * sendInitImageMessage, and sendCropImageMessage stores imagePath and redraws siv through handler.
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
import android.text.InputFilter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoModule extends SpotliveModule implements ActionSheet.ActionSheetListener{
	public static final String ACTION_EDIT_ALL = "1";
	/**
	 * Provider value that locks the phone field, since initEditLayout compares getProvider() with
	 * it.
	 */
	private static final String smsLoginState = "SmsLogin";
	LinearLayout editLayout;
	/**
	 * Gender code sent to the server, "M" or "F", taken from gender_key_valueMap by the radio
	 * group listener. It stays null until a radio button is checked, and Android's JSONObject.put
	 * with a null value leaves the "gender" key out.
	 */
	String gender_;
	RadioGroup group;
	RadioButton radio_f, radio_m;
	SpotliveImageView siv;
	AyEditText first_name, last_name, email, phone, displayName, country, region, city, address;
	/**
	 * Side of the square avatar in pixels, one fifth of the screen width, e.g. 1080 / 5 = 216; it
	 * sizes siv's layout params and the scaled cropped bitmap.
	 */
	int imgSize;
	TextView birthdate;
	/**
	 * Path of the cropped avatar; only sendCropImageMessage sets it, and only with a non-null uri.
	 * When present it is the single file uploaded on send.
	 */
	String imagePath;
	/**
	 * Equals 0, the what value sendCropImageMessage puts on its message, so handler's case matches
	 * that message.
	 */
	private final int initImage = 0;
	 Bitmap showBm;

	 TextView username_txt,sex_txt,birth_txt,contact_txt,email_txt,phone_txt;
	 TextView area_txt,country_txt,sheng_txt,city_txt,address_txt,base_txt;
	 
	/**
	 * Maps each localized gender label to the code "M" or "F"; because it is keyed by label text,
	 * if both labels resolved to the same string the women entry would replace the men entry.
	 */
	Map gender_key_valueMap;
	String gender_men;
	String gender_women;
	
	/**
	 * Action sheet choices; their order sets the index handled in onOtherButtonClick, 0 for the
	 * camera and 1 for the gallery.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };
	UserInfo currentUserInfo;
	
	public EditUserInfoModule(Context context) {
		super(context);
		// Computed in the constructor so it is ready before initEditLayout and handler size the
		// avatar.
		imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		initGenderMap();
	}

	/**
	 * Creates the map only when absent and then fills both entries from string resources, so a
	 * second call just re-puts the same two keys.
	 */
	private void initGenderMap(){
		if (gender_key_valueMap == null) {
			gender_key_valueMap = new HashMap();
		}
		gender_men = getResources().getString(ResourceRegistry.getResourceId("R.string.edit_userinfo_string_sex_m"));
		gender_women = getResources().getString(ResourceRegistry.getResourceId("R.string.edit_userinfo_string_sex_f"));
		
		gender_key_valueMap.put(gender_men, "M");
		gender_key_valueMap.put(gender_women, "F");
	}
	/**
	 * initEditLayout must run before editSendBtn arms the send button, because the send click
	 * reads the views that initEditLayout binds.
	 */
	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		showSlidelayout();
		setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.edit_userinfo_string_screentitle")));
		initEditLayout();

		editSendBtn();
	}

	/**
	 * Turns the title's right button into the send action; the last colour passed is white for the
	 * three apps checked through CurrentApp and blue for any other app, with light gray passed
	 * alongside.
	 */
	private void editSendBtn() {
			title_right_btn.setVisibility(View.VISIBLE);
			title_right_btn.setText(getResources().getString(ResourceRegistry.getResourceId("R.string.edit_userinfo_string_send")));
			if(CurrentApp.currentAppIsWuliushijie()||CurrentApp.currentAppIsYangche()||CurrentApp.currentAppIsYinshuangjie()){
				title_right_btn.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"),ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"),ThemeColors.colorLightGray,ThemeColors.colorWhite);
			}else{
				title_right_btn.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"),ResourceRegistry.getResourceId("R.drawable.bg_aybutton_transparent"),ThemeColors.colorLightGray,ThemeColors.colorBlue);
			}
			title_right_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// The file list holds at most one entry, the cropped avatar; with no new
						// avatar the list is empty and the task still runs with getPostMap().
						List urlList = new ArrayList();
						if(imagePath!=null){
							urlList.add(imagePath);
						}
						UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(urlList), getPostMap());
						task.setCurrentUrl(DalratorConfSetting.CR_Edit_UserInfo_URL_New);
						task.setResponseListener(new BaseTask.ResponseListener() {
							
							@Override
							public void onSuccess(String responseString) {
								// On success a toast is shown and ActivityStack's last entry is
								// removed; on failure only a toast is shown, and the entered
								// values stay in the views for another try.
								MousekeTools.showToast("设置成功", context);
								ActivityStack.removeLast();
							}
							
							@Override
							public void onFailed(String responseString) {
								MousekeTools.showToast("设置失败", context);
							}
						});
						task.execute();
					}

				}
			});

	}

	/**
	 * Builds the form body: a single key, "requestData", holding the JSON text of the edited
	 * fields. The birthdate text is split on "-" into year, month and day, e.g. "1990-03-5" gives
	 * birthYear "1990", birthMonth "03", birthDay "5". Any other shape, including an empty field
	 * (which splits into one part), sends three empty strings. If building the JSON throws,
	 * requestData stays null and is still put in the map.
	 */
	final Map getPostMap() {
		Map map = new HashMap();
		String requestData = null;
		UserInfo editUserInfo = getEditUserInfo();
		try {
			JSONObject json = new JSONObject();
			String date = editUserInfo.getBirthdate();
			String[] split = date.split("-");
			if (split.length == 3) {
				json.put("birthDay", split[2]);
				json.put("birthMonth", split[1]);
				json.put("birthYear", split[0]);
			} else {
				json.put("birthDay", "");
				json.put("birthMonth", "");
				json.put("birthYear", "");
			}
			json.put("contactPhone", editUserInfo.getPhone());
			json.put("email", editUserInfo.getEmail());
			json.put("firstName", editUserInfo.getFirstname());
			json.put("gender", editUserInfo.getGender());
			json.put("lastName", editUserInfo.getLastname());
			// organization is always sent empty, and the username key carries the display name
			// field.
			json.put("organization", "");
			json.put("street", editUserInfo.getAddress());
			json.put("country", editUserInfo.getCountry());
			json.put("region", editUserInfo.getRegion());
			json.put("city", editUserInfo.getCity());
			json.put("username", editUserInfo.getDisplayName());// displayName

			requestData = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", requestData);
		return map;

	}

	/**
	 * Takes a snapshot of the views with each text trimmed; gender comes from gender_ rather than
	 * from the radio buttons, so it reflects the last checked-change event.
	 */
	private UserInfo getEditUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setFirstname(first_name.getText().toString().trim());
		userInfo.setLastname(last_name.getText().toString().trim());
		userInfo.setEmail(email.getText().toString().trim());
		userInfo.setPhone(phone.getText().toString().trim());
		userInfo.setDisplayName(displayName.getText().toString().trim());
		userInfo.setGender(gender_);
		userInfo.setBirthdate(birthdate.getText().toString().trim());
		userInfo.setCountry(country.getText().toString().trim());
		userInfo.setRegion(region.getText().toString().trim());
		userInfo.setCity(city.getText().toString().trim());
		userInfo.setAddress(address.getText().toString().trim());
		return userInfo;
	}

	/**
	 * After the parent's cleanup, adds every view this module created to the inherited
	 * allViewsInLayout list, including editLayout itself.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(siv);
		allViewsInLayout.add(first_name);
		allViewsInLayout.add(last_name);
		allViewsInLayout.add(email);
		allViewsInLayout.add(phone);
		allViewsInLayout.add(displayName);
		allViewsInLayout.add(country);
		allViewsInLayout.add(region);
		allViewsInLayout.add(city);
		allViewsInLayout.add(address);
		
		allViewsInLayout.add(radio_f);
		allViewsInLayout.add(radio_m);
		allViewsInLayout.add(birthdate);
		allViewsInLayout.add(base_txt);
		allViewsInLayout.add(username_txt);
		allViewsInLayout.add(sex_txt);
		allViewsInLayout.add(birth_txt);
		allViewsInLayout.add(contact_txt);
		allViewsInLayout.add(email_txt);
		allViewsInLayout.add(phone_txt);
		allViewsInLayout.add(area_txt);
		allViewsInLayout.add(country_txt);
		allViewsInLayout.add(sheng_txt);
		allViewsInLayout.add(city_txt);
		allViewsInLayout.add(address_txt);
		allViewsInLayout.add(editLayout);
	}


	/**
	 * Applies the inherited currentTxtSize to the input fields and radio buttons and pads
	 * birthdate on all sides with MousekeTools.getRightSize(20, 0, 0). It also sets default hints,
	 * which initEditLayout may overwrite field by field.
	 */
	private void setEditTextSize() {
		first_name.setTextSize(currentTxtSize);
		last_name.setTextSize(currentTxtSize);
		phone.setTextSize(currentTxtSize);
		displayName.setTextSize(currentTxtSize);
		birthdate.setTextSize(currentTxtSize);
		birthdate.setTextSize(currentTxtSize);
		int right_size = (int) MousekeTools.getRightSize(20, 0, 0);
		birthdate.setPadding(right_size, right_size, right_size, right_size);
		region.setTextSize(currentTxtSize);
		city.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);
		country.setTextSize(currentTxtSize);
		radio_f.setTextSize(currentTxtSize);
		radio_m.setTextSize(currentTxtSize);
		email.setTextSize(currentTxtSize);
		
		first_name.setHint("名");
		last_name.setHint("姓");
		displayName.setHint("请输入");
	}

	/**
	 * Looks up the label views inside editLayout, so it must run after the inflate in
	 * initEditLayout; each label then gets currentTxtSize.
	 */
	private void initTextViewInLayout(){
		base_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_baseinfo"));
		username_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_displayName_txt"));
		sex_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_gender_txt"));
		birth_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_birthdate_txt"));
		contact_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_contactinfo"));
		email_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_email_txt"));
		phone_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_phone_txt"));
		area_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_addressinfo"));
		country_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_country_txt"));
		sheng_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_region_txt"));
		city_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_city_txt"));
		address_txt=(TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_address_txt"));
		
		base_txt.setTextSize(currentTxtSize);
		username_txt.setTextSize(currentTxtSize);
		birth_txt.setTextSize(currentTxtSize);
		contact_txt.setTextSize(currentTxtSize);
		phone_txt.setTextSize(currentTxtSize);
		area_txt.setTextSize(currentTxtSize);
		country_txt.setTextSize(currentTxtSize);
		sheng_txt.setTextSize(currentTxtSize);
		city_txt.setTextSize(currentTxtSize);
		address_txt.setTextSize(currentTxtSize);
		sex_txt.setTextSize(currentTxtSize);
		email_txt.setTextSize(currentTxtSize);
	}
	private void initEditLayout() {
		// Inflated without a parent and then added to hasSlideCurrentLayout with the inherited
		// params; every findViewById lookup below searches this layout.
		editLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.edit_userinfo"), null);
		hasSlideCurrentLayout.addView(editLayout, params);
		initTextViewInLayout();
		siv = (SpotliveImageView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_img"));
		// Makes the avatar a square of imgSize by imgSize.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSize, imgSize);
		siv.setLayoutParams(lp);
		first_name = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_first_name"));
		email = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_email"));
		last_name = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_last_name"));
		phone = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_phone"));
		// Caps phone input at 11 characters; setFilters replaces any filters the view already had.
		phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		displayName = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_displayName"));
		group = (RadioGroup) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.radiogroup_gender"));

		radio_f = (RadioButton) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.radiobutton_f"));
		radio_m = (RadioButton) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.radiobutton_m"));
		birthdate = (TextView) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_birthdate"));
		country = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_country"));
		region = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_region"));
		city = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_city"));
		address = (AyEditText) editLayout.findViewById(ResourceRegistry.getResourceId("R.id.edit_userinfo_address"));
		// Runs only after every field is bound, because it touches each of them.
		setEditTextSize();
		
		
		
		
		birthdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showDialog();
				}

			}
		});
		// Set before the saved gender is applied below, so the setChecked call there fires this
		// listener and fills gender_; any id other than radio_f counts as male.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_f.getId()) {
					gender_ = (String) gender_key_valueMap.get(gender_women);
				} else {
					gender_ = (String) gender_key_valueMap.get(gender_men);
				}
			}
		});

		// Prefill happens only when a stored user info string exists and parses. Otherwise the
		// fields keep their hints, no radio button is checked, and siv gets no click listener, so
		// no avatar can be chosen.
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr != null) {
			currentUserInfo = UserInfo.getUserInfo(userInfoStr);
			if (currentUserInfo != null) {
				// Users whose provider is the SMS login value cannot edit the phone field.
				if(currentUserInfo.getProvider().equals(smsLoginState)){
					phone.setEnabled(false);
				}
				currentUserInfo.showPersonImg(siv);
				siv.setOnClickListener(new View.OnClickListener() {// 图片上传开始

							@Override
							public void onClick(View v) {
								if (AvoidDoubleClick.clickAble()) {
									showActionSheet();
								}
							}
						});
				String firstname = currentUserInfo.getFirstname();
				String lastname = currentUserInfo.getLastname();
				String displayName = currentUserInfo.getDisplayName();

				// Each field below follows the same pattern: the saved value is shown when it
				// passes the checks, otherwise a hint is set and the view stays empty.
				if (firstname != "null" && firstname != null && !"".equals(firstname)) {
					this.first_name.setText(firstname);// 名
				} else {
					this.first_name.setHint("名");
				}
				if (lastname != "null" && lastname != null && !"".equals(lastname)) {
					this.last_name.setText(lastname);// 姓
				} else {
					this.last_name.setHint("姓");
				}
				if (displayName != "null" && displayName != null && !"".equals(displayName)) {
					this.displayName.setText(displayName);// 昵称
				} else {
					this.displayName.setHint("请输入");
				}

				String email = currentUserInfo.getEmail();
				if (email != "null" && email != null && !"".equals(email)) {
					this.email.setText(email);// 邮箱
				} else {
					this.email.setHint("email");
				}

				String phone = currentUserInfo.getPhone();
				if (phone != "null" && phone != null && !"".equals(phone)) {
					this.phone.setText(phone);// 电话
				} else {
					this.phone.setHint("phone");
				}

				// A saved code equal to "M" after trimming checks male, any other non-empty code
				// checks female, and a missing code defaults to male; each setChecked triggers the
				// group listener and so sets gender_.
				String gender = currentUserInfo.getGender();
				if (gender != "null" && gender != null && !"".equals(gender)) {
					if (gender.trim().equals((String) gender_key_valueMap.get(gender_men))) {
						radio_m.setChecked(true);
					} else {
						radio_f.setChecked(true);
					}
				} else {
					radio_m.setChecked(true);
				}

				String birthdate = currentUserInfo.getBirthdate();
				if (birthdate != "null" && birthdate != null && !"".equals(birthdate)) {
					this.birthdate.setText(birthdate);// 出生日期
				} else {
					this.birthdate.setHint("birthdate");
				}

				String country = currentUserInfo.getCountry();
				if (country != "null" && country != null && !"".equals(country)) {
					this.country.setText(country);// 国家
				} else {
					this.country.setHint("country");
				}

				String region = currentUserInfo.getRegion();
				if (region != "null" && region != null && !"".equals(region)) {
					this.region.setText(region);// 省、市
				} else {
					this.region.setHint("region");
				}
				String city = currentUserInfo.getCity();
				if (city != "null" && city != null && !"".equals(city)) {
					this.city.setText(city);// 市、区
				} else {
					this.city.setHint("city");
				}

				String address = currentUserInfo.getAddress();
				if (address != "null" && address != null && !"".equals(address)) {
					this.address.setText(address);// 区、街
				} else {
					this.address.setHint("address");
				}
			}
		}

	}

	/**
	 * Formats the picked date as year-month-day. The picker's month is zero-based, so 1 is added
	 * and a single digit gets a leading zero, while the day is appended as is: 1990, month 2, day
	 * 5 gives "1990-03-5".
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			int i = monthOfYear + 1;

			StringBuffer sb = new StringBuffer();
			if (i < 10) {
				String mo = i + "";
				sb.append("0" + mo);
			} else {
				sb.append(i + "");
			}

			birthdate.setText(year + "-" + sb.toString() + "-" + dayOfMonth);

		}
	};

	/**
	 * Created with the constructing thread's Looper. On message 0 it decodes imagePath into a
	 * bitmap, scales it to an imgSize square and shows it in siv, and does nothing when no path is
	 * set.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case initImage:
				if (imagePath != null) {
					showBm = BitmapFactory.decodeFile(imagePath);
					siv.setImageBitmap(MousekeTools.getAyBitmap(showBm, imgSize, imgSize));
				}
				break;
			}
		}

	};

	/**
	 * The dialog opens on today's date, not on the date already in the birthdate field.
	 */
	private DatePickerDialog createDialog() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	final void showDialog() {
		DatePickerDialog dialog = createDialog();
		dialog.show();
	}

	/**
	 * Stores a non-null cropped uri as imagePath and then posts message 0; a null uri keeps the
	 * previous path, so the handler redraws the earlier image or does nothing.
	 */
	@Override
	public void sendCropImageMessage(String uri) {
		super.sendCropImageMessage(uri);
		Message message = new Message();
		message.what = 0;
		if (uri != null) {
			imagePath = uri;
		}
		handler.sendMessage(message);
	}

	@Override
	public void sendInitImageMessage(String uri) {
		super.sendInitImageMessage(uri);
		editImage(uri);
	}

	/**
	 * Passes the picked image uri to CropImageActivity under "before_crop_image" and starts it for
	 * DazibaoModule.RESULT_CropImage; context must be a FragmentActivity or the cast throws.
	 */
	private void editImage(String uri) {
		Intent intent1 = new Intent(context, CropImageActivity.class);
		intent1.putExtra("before_crop_image", uri);
		((FragmentActivity)context).startActivityForResult(intent1, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Opened from the avatar click; this module is the listener, so the choice arrives in
	 * onOtherButtonClick.
	 */
	final void showActionSheet() {
		ActionSheet.createBuilder(context, ((FragmentActivity)context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();

	}

	/**
	 * Dismissing or cancelling the sheet needs no action.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * 自定义弹窗，选择是拍照还是从相册中获取
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 starts DalratorCamera for RESULT_TAKE_PHOTO, index 1 opens the system picker on
		// external images for RESULT_LOAD_IMAGE, and any other index is ignored.
		switch (index) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity)context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			Intent phILed = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity)context).startActivityForResult(phILed, DazibaoModule.RESULT_LOAD_IMAGE);
			break;

		default:
			break;
		}

	}
}
