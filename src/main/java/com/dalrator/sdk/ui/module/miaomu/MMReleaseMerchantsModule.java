/*
 * Builds the form where a user enters a merchant's details (name, phone, contact, area, address,
 * map point, description and varieties) plus one storefront picture, and sends them to the server.
 * setAndStart inflates the layout, wires the image grid and click listeners, fills the form from
 * cached JSON in preferences, then requests the booth list from the server. Results from other
 * screens arrive through sendInitImageMessage, which reads them according to currentAction, and
 * through sendCropImageMessage, which adds a cropped image path. Submitting runs
 * checkCompleteBeforeSubmit, which copies trimmed field text into fields that getBoothPostMap
 * later reads, and then releaseBooth. Static helpers keep merchant JSON in preferences and resend
 * a booth with new coordinates.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMReleaseMerchantsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	/**
	 * currentAction holds one of these codes, and sendInitImageMessage uses it to decide what a
	 * returned result string means: an image path, an area JSON, a coordinate JSON or a varieties
	 * array.
	 */
	private static final int action_photo = 1;
	private static final int action_area = 2;
	private static final int action_point = 3;
	private static final int action_pingzhong = 4;
	// 标签用 全角逗号分隔
	static String lableSpit = "，";
	// 关键字 用 半角分号分隔
	static String keyWordSpit = ";";
	
	LinearLayout mainLayout;
	DalratorGridView dalratorGridView;
	
	TextView boothImgTitle,boothImgCount,boothNameTitle,boothPhoneTitle,boothContactTitle,boothAreaTitle;
	EditText boothName,boothPhone,boothContact,desc;
	TextView boothArea;
	TextView pingzhongTitle,pingzhong,boothAddressTitle;
	EditText boothAddress;
	TextView boothPointTitle, boothPoint;
	LinearLayout.LayoutParams nameTitleP;
	AyButton submit;
	
	MMChooseImgAdapter imageAdapter;
	
	/**
	 * Starts at action_photo, so any result that arrives before another action is chosen is
	 * treated as an image path and sent to the crop screen.
	 */
	int currentAction = action_photo;
	
	Intent intent;
	/**
	 * Caps the picture grid through setMaxCount and appears in the count text, so the title reads
	 * "(最多1张)".
	 */
	int IMG_count = 1;
	
	String[] currentStr = { "拍照", "从相册中获取" };
	
	/**
	 * One hundredth of the screen width, set in the constructor. A 720-pixel-wide screen gives 7,
	 * which is used for grid spacing, grid padding and the adapter.
	 */
	int space = 0;
	/**
	 * Three below the window title size; the image count text is drawn two smaller again.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	// 纬度
	double lat = 0;
	// 经度
	double lon = 0;
	// 图片地址
	List imagesUrl;
	// 品种信息
	String pinzhongArrayStr;

	boolean hasReleaseCategory = false;
	/**
	 * modifyMerchantsPicture increments this each time it returns without sending a request,
	 * either because there is no new picture, no current merchant, or no existing image to
	 * replace.
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;
	
	
	/**
	 * imagesUrl is created here, before setAndStart, because setGridViewFunction hands this same
	 * list instance to the adapter and sendCropImageMessage appends to it.
	 */
	public MMReleaseMerchantsModule(Context context) {
		super(context);
		imagesUrl = new ArrayList();
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}
	
	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("提交商家信息");
		initMainLayout();
		setGridViewFunction();
		initUiViewValue();
		setPartViewFunction();
		
		// When the cached data already filled the form, the server refresh runs with its loading
		// dialog hidden; otherwise the dialog is shown.
		if (getBoothInfoAndInit()) {
			getAllBooth(true);
		} else {
			getAllBooth(false);
		}
	}
	
	// 保存所有商家信息
	static void saveBoothInfo(Context context, String boothInfo) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("miaomu_merchants_info_all", boothInfo);
	}
	
	// 从本地查找商家信息
	private boolean getBoothInfoAndInit() {
		boolean succ = false;
		PreferenceUtil.init(context);
		String allinfo = PreferenceUtil.getString(
				"miaomu_merchants_info_all", "");
		try {
			JSONArray allArray = new JSONArray(allinfo);
			if (allArray.length() > 0) {
				JSONObject oneObj = allArray.getJSONObject(0);
				if (oneObj.has("object") ) {
					Merchants merchants = Merchants.getMerchants(new JSONObject(
							oneObj.getString("object") ));
					if (merchants != null) {
						succ = true;
						currentMerchants = merchants;
						// 初始化图片信息
						List images = merchants.getImages();
						
						// Only the first stored image goes into the adapter, matching the
						// one-picture limit of the grid.
						if (images.size() > 0) {
							List myImages = new ArrayList();
							myImages.add(images.get(0));
							
							imageAdapter.setImageList(myImages);
							imageAdapter.notifyDataSetChanged();
						}
						// 初始化UI信息
						updateUiWithBooth(merchants);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return succ;
	}
	
	// 从服务器获取所有商家信息
	private void getAllBooth(final boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setTag(taskTag);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new MMReleaseMerchantsModuleBoothsResponseListener(this, hideDialog));
		task.executeFirst();
	}
	
	/**
	 * Stays null until the cache or a response sets it. When set, getBoothPostMap adds its id, and
	 * releaseBooth skips uploading files if the merchant already has an image.
	 */
	Merchants currentMerchants;

	/**
	 * Meta keywords are stored as a semicolon list: the first segment is the city keyword and the
	 * rest are varieties. For "P;rose;pine", cityKeyWord becomes "P", metaKeywords becomes
	 * "rose;pine" and the label shows "rose，pine". A single segment leaves the label empty.
	 */
	final void updateUiWithBooth(Merchants merchants) {
		if (merchants == null) {
			return;
		}
		boothName.setText(merchants.getName());
		desc.setText(merchants.getDescription());
		String metakeyWords = merchants.getMetaKeywords();
		
		String[] metaStrings = metakeyWords.split(keyWordSpit);
		int mlength = metaStrings.length;

		StringBuffer labelBuffer = new StringBuffer();
		StringBuffer keyWordBuffer = new StringBuffer();
		for (int i = 0; i < mlength; i++) {
			String metaString = metaStrings[i];
			if (i == 0) {
				cityKeyWord = metaString;
			}
			if (i == 1) {
				labelBuffer.append(metaString);
				keyWordBuffer.append(metaString);
			} else if (i > 1) {
				labelBuffer.append(lableSpit + metaString);
				keyWordBuffer.append(keyWordSpit + metaString);
			}
		}
		metaKeywords = keyWordBuffer.toString();
		String label = labelBuffer.toString();
		if (TextUtils.isEmpty(label)) {
			label = "";
		}
		pingzhong.setText(label);
		
		// Contact, area, address and coordinates all come from the first address only. If a
		// coordinate fails to parse, that coordinate keeps its previous value, so the map-point
		// check can still treat it as unset when that value is zero.
		MerchantsAddress firstAddress = merchants.getFirstAddress();
		if (firstAddress != null) {
			boothPhone.setText(firstAddress.contactTelephone);
			boothContact.setText(firstAddress.firstname);
			boothArea.setText(firstAddress.province);
			boothAddress.setText(firstAddress.streetAddress);
			try {
				lat = Double.parseDouble(firstAddress.latitude);
				lon = Double.parseDouble(firstAddress.longitude);
			} catch (Exception e) {
			}
			String latLonString = new StringBuilder().append(lat).append(",")
					.append(lon).toString();
			boothPoint.setText(latLonString);
		}
		// 初始化UI信息结束
		
	}
	
	@Override
	public void sendInitImageMessage(String result) {
		super.sendInitImageMessage(result);
		AyLog.d("发布商家", result);
		switch (currentAction) {
			case action_photo:
				editImage(result);
				break; 
			case action_area:
				String addString = "";
				String cityStr = "";
				try {
					JSONObject tempObject = new JSONObject(result);
					
					if (tempObject.has("province")) {
						cityKeyWord = tempObject.getString("province");
						addString = cityKeyWord;
					}
					
					if (tempObject.has("city")) {
						cityStr = tempObject.getString("city");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				boothArea.setText(addString + cityStr);
				boothAddress.setText(addString + cityStr);
				break;
			case action_point:
				try {
					JSONObject latLonObj = new JSONObject(result);
					if (latLonObj.has("lon")) {
						lon = latLonObj.getDouble("lon");
					}
					if (latLonObj.has("lat")) {
						lat = latLonObj.getDouble("lat");
					}
					String latLonString = new StringBuilder().append(lat)
							.append(",").append(lon).toString();
					boothPoint.setText(latLonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The result is a JSON array string. It is joined twice: with the full-width comma for
			// display and with a semicolon for submission. ["a","b"] gives "a，b" and "a;b".
			case action_pingzhong:
				pinzhongArrayStr = result;
				label = getPinzhongStrWithSpit(lableSpit);
				metaKeywords = getPinzhongStrWithSpit(keyWordSpit);
				pingzhong.setText(label);
				break; 
		}
	}
	
	/**
	 * metaKeywords holds only the varieties part; getBoothPostMap puts cityKeyWord in front of it.
	 */
	String metaKeywords, cityKeyWord;
	
	//  种植品种 添加分隔符
	private String getPinzhongStrWithSpit(String spit) {
		String temp = "";
		try {
			if (pinzhongArrayStr != null) {
				JSONArray pinzhongArray = new JSONArray(pinzhongArrayStr);
				int mlength = pinzhongArray.length();
				StringBuffer labelBuffer = new StringBuffer();
				for (int i = 0; i < mlength; i++) {
					if (i == 0) {
						labelBuffer.append(pinzhongArray.getString(i));
					} else {
						labelBuffer.append(spit + pinzhongArray.getString(i));
					}
				}
				temp = labelBuffer.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	
	@Override
	public void sendCropImageMessage(String result) {
		super.sendCropImageMessage(result);
		imagesUrl.add(result);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the crop screen with the chosen path in the "before_crop_image" extra and request
	 * code DazibaoModule.RESULT_CropImage. The cast requires context to be a FragmentActivity.
	 */
	private void editImage(String imagePath) {
		Intent intent = new Intent(context, CropImageActivity.class);

		intent.putExtra("before_crop_image", imagePath);

		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * The transparent selector hides the press highlight on grid cells. The adapter shows four
	 * columns and at most IMG_count images.
	 */
	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);

		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(0x00000000));

		imageAdapter = new MMChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new MMReleaseMerchantsModuleImageGridClickListener(this));
	}
	
	/**
	 * Fetches the category list; the listener receives this module so it can act on the response.
	 */
	final void getMcategory(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		task.hideDialog(hideDialog);
		task.setTag(taskTag);
		task.setResponseListener(new MMReleaseMerchantsModuleCategoryResponseListener(this));
		task.executeFirst();
	}
	
	/**
	 * New pictures are sent with the booth only when there is no current merchant or it has no
	 * first image. Otherwise files stays null, and the picture is replaced separately through
	 * modifyMerchantsPicture.
	 */
	final void releaseBooth() {
		List files = null;
		if (currentMerchants == null || currentMerchants.getFirstImg() == null) {
			files = UploadFile.getUploadFiles(imagesUrl);
		}
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				files, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
		task.setResponseListener(new MMReleaseMerchantsModuleReleaseBoothResponseListener(this));
		task.executeFirst();
	}
	
	/**
	 * Sends a picture only when the user picked at least one image and the current merchant
	 * already has one. The "sid" sent with it is that existing image's id.
	 */
	final void modifyMerchantsPicture() {
		if (imagesUrl.size() == 0 || currentMerchants == null) {
			count_ReleaseBooth_Add_ModifyPic++;
			return;
		}
		
		MerchantsImage image = currentMerchants.getFirstImg();
		if (image == null) {
			count_ReleaseBooth_Add_ModifyPic++;
			return;
		}
		
		List filters = UploadFile.getUploadFiles(imagesUrl);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(
				context, filters,
				getModifyPicPostMap(image));
		task.setTag(taskTag);
		task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
		task.setResponseListener(new MMReleaseMerchantsModuleModifyPictureResponseListener(this));
		task.executeFirst();
	}
	
	/**
	 * The name sent here comes from currentMerchants, not from the edited form field. sortOrder is
	 * always 0.
	 */
	private Map getModifyPicPostMap(
			MerchantsImage currentMerchantsImage) {
		
		Map parameterMap = new HashMap();
		JSONObject merchantsObject = new JSONObject();
		try {
			merchantsObject.put("sid", currentMerchantsImage.id);
			merchantsObject.put("name", currentMerchants.getName());
			merchantsObject.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String formString = merchantsObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + formString);
		parameterMap.put("requestData", formString);
		return parameterMap;
	}
	
	/**
	 * Posts a category linked to the booth id with no files attached.
	 */
	final void releaseCategory(long boothID) {
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				null, getCategoryPostMap(boothID));
		task.setTag(taskTag);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Category);
		task.setResponseListener(new MMReleaseMerchantsModuleReleaseCategoryResponseListener(this));
		task.executeFirst();
	}
	
	/**
	 * The category name is the form's merchant name followed by "的分类", so "X" becomes "X的分类".
	 * description and metaKeywords are sent as fixed literal strings.
	 */
	private Map getCategoryPostMap(long boothID) {
		Map parameterMap = new HashMap();
		JSONObject categoryObject = new JSONObject();
		try {
			categoryObject.put("booth", boothID);
			categoryObject.put("name", "" + boothName.getText().toString() + "的分类");
			categoryObject.put("description", "description");
			categoryObject.put("metaKeywords", "metaKeywords");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String formString = categoryObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + formString);
		parameterMap.put("requestData", formString);
		return parameterMap;
	}
	
	JSONObject boothJson;
	String contactTelephone, label, province, name, firstname, streetAddress;
	String description;// 描述
	
	/**
	 * Reads the fields that checkCompleteBeforeSubmit sets, so that method must run first. The
	 * built JSON is also kept in boothJson. The id is added only when a merchant is loaded. city
	 * and lastname are always sent empty.
	 */
	private Map getBoothPostMap() {
		Map parameterMap = new HashMap();
		boothJson = new JSONObject();
		try {
			boothJson.put("priority", MousekeTools.getCustomPriority());
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", contactTelephone);
			boothJson.put("label", label);
			boothJson.put("province", province);
			
			String metaString = "";
			// Joins the city keyword and varieties, for example "P" and "a;b" become "P;a;b".
			// Without a city keyword the value sent is "".
			if (cityKeyWord != null && !metaKeywords.equals("")) {
				metaString = cityKeyWord + keyWordSpit + metaKeywords;
			}
			boothJson.put("metaKeywords", metaString);
			boothJson.put("description", description);
			
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", firstname);
			if (currentMerchants != null) {
				boothJson.put("id", currentMerchants.getId());
			}
			boothJson.put("name", name);
			boothJson.put("streetAddress", streetAddress);
			
			boothJson.put("streetAddress2", "个人中心-安卓2.2.9");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String formString = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + formString);
		parameterMap.put("requestData", formString);
		return parameterMap;
	}
	
	// 初始化主视图
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.mm_release_booth"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		
		dalratorGridView = (DalratorGridView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_imgs"));
		boothImgTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_img_title"));
		boothImgCount = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_img_count"));
		boothNameTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_name"));
		boothName = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_name_value"));
		
		boothPhoneTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_phone"));
		boothPhone = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_phone_value"));
		
		boothContactTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_contact"));
		boothContact = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_contact_value"));
		
		boothAreaTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_area"));
		boothArea = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_area_value"));
		
		boothAddressTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_address"));
		boothAddress = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_address_value"));
		boothPointTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_point"));
		boothPoint = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_point_value"));
		
		desc = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_desc"));
		pingzhongTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.mm_release_booth_pinzhong_title"));
		pingzhong = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_pinzhong"));
		
		submit = (AyButton) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_booth_post"));
	}
	
	/**
	 * Each listener receives this module. The area, point and varieties fields are click targets
	 * rather than typed input.
	 */
	private void setPartViewFunction() {
		submit.setOnClickListener(new MMReleaseMerchantsModuleSubmitListener(this));
		
		boothArea.setOnClickListener(new MMReleaseMerchantsModuleAreaListener(this));
		boothPoint.setOnClickListener(new MMReleaseMerchantsModuleLocationListener(this));
		pingzhong.setOnClickListener(new MMReleaseMerchantsModuleKindListener(this));
	}
	
	/**
	 * Copies the trimmed form text into the fields that getBoothPostMap reads, then checks them in
	 * a fixed order. The first missing value shows its prompt, and the method returns false. A map
	 * point is treated as unset only when both coordinates are exactly zero, so a point at 0,0 is
	 * rejected.
	 */
	final boolean checkCompleteBeforeSubmit() {
		boolean canSubmit = false;
		final AyDialog dialog = new AyDialog(context);
		
		contactTelephone = boothPhone.getText().toString().trim();
		label = pingzhong.getText().toString().trim();
		province = boothArea.getText().toString().trim();
		description = desc.getText().toString().trim();
		firstname = boothContact.getText().toString().trim();
		name = boothName.getText().toString().trim();
		streetAddress = boothAddress.getText().toString().trim();
		
		if (name.equals("")) {
			dialog.show("温馨提示", "请输入商家名称");
		} else if (contactTelephone.equals("")) {
			dialog.show("温馨提示", "请输入联系电话");
		} else if (firstname.equals("")) {
			dialog.show("温馨提示", "请输入联系人");
		} else if (province.equals("")) {
			dialog.show("温馨提示", "请输入归属区域");
		} else if (streetAddress.equals("")) {
			dialog.show("温馨提示", "请输入联系地址");
		} else if (lat - 0 == 0 && lon - 0 == 0) {
			dialog.show("温馨提示", "请选择地图描点");
		} else if (label.equals("")) {
			dialog.show("温馨提示", "请选择经营品种");
		} else {
			canSubmit = true;
		}
		return canSubmit;
	}
	
	/**
	 * The label width is a quarter of the screen, adjusted by getRightSize. All six title views
	 * share a single LayoutParams object, aligned to the right and centred vertically.
	 */
	private void initUiViewValue() {
		int scrW = SpotliveTabBarRootActivity.getScreenWidth();
		int labelWidth = (int) MousekeTools.getRightSize(scrW / 4, 0, 0);
		
		nameTitleP = new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		boothImgTitle.setText("门店图片");
		boothImgCount.setText("(最多" + IMG_count + "张)");
		boothNameTitle.setText("商家名称：");
		boothPhoneTitle.setText("联系电话：");
		boothContactTitle.setText("联系人：");
		boothAreaTitle.setText("归属区域：");
		boothAddressTitle.setText("联系地址：");
		boothPointTitle.setText("地图描点：");
		boothNameTitle.setLayoutParams(nameTitleP);
		boothPhoneTitle.setLayoutParams(nameTitleP);
		boothContactTitle.setLayoutParams(nameTitleP);
		boothAreaTitle.setLayoutParams(nameTitleP);
		boothAddressTitle.setLayoutParams(nameTitleP);
		boothPointTitle.setLayoutParams(nameTitleP);
		
		boothName.setHint("请输入");
		boothPhone.setHint("请输入");
		boothContact.setHint("请输入");
		boothArea.setHint("请选择");
		boothAddress.setHint("请输入");
		boothPoint.setHint("点击选择");
		desc.setHint("请输入商家描述");
		
		pingzhongTitle.setText("经营品种（如实选择）");
		pingzhong.setHint("点击选择");
		
		submit.setText("提交");
		submit.setBackGroundResource(ResourceRegistry
						.getResourceId("R.drawable.bg_aybutton_green"),
				ResourceRegistry
						.getResourceId("R.drawable.bg_aybutton_green"),
				ThemeColors.colorWhite, ThemeColors.colorWhite);
		
		boothImgTitle.setTextSize(currentTxtSize);
		boothImgCount.setTextSize(currentTxtSize - 2);
		boothNameTitle.setTextSize(currentTxtSize);
		boothPhoneTitle.setTextSize(currentTxtSize);
		boothContactTitle.setTextSize(currentTxtSize);
		boothAreaTitle.setTextSize(currentTxtSize);
		boothAddressTitle.setTextSize(currentTxtSize);
		boothPointTitle.setTextSize(currentTxtSize);
		boothName.setTextSize(currentTxtSize);
		boothPhone.setTextSize(currentTxtSize);
		boothContact.setTextSize(currentTxtSize);
		boothArea.setTextSize(currentTxtSize);
		boothAddress.setTextSize(currentTxtSize);
		boothPoint.setTextSize(currentTxtSize);
		desc.setTextSize(currentTxtSize);
		pingzhongTitle.setTextSize(currentTxtSize);
		pingzhong.setTextSize(currentTxtSize);
	}
	
	// 更新图片
	final void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context) .getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
			case 0:
				// 拍照
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context ).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				// 从图库获取
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context ).startActivityForResult(pickIntent, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
		}
	}
	
	/*------------------------------------------------商家信息存储相关--------------------------------------------------*/
	// 清除商家信息
	public static void clearMMMerchantsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("miaomu_merchants_info", "");
		PreferenceUtil.commitString("miaomu_merchants_info_all", "");
	}
	
	// 存储我的商家信息，目前保存一个记录
	public static void saveMyMerchantsInfo(Context context, String info) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("miaomu_merchants_info", info);
	}
	
	// 获取我的商家信息
	public static String getMyMerchantsInfo(Context context) {
		PreferenceUtil.init(context);
		return PreferenceUtil.getString("miaomu_merchants_info", "");
	}
	
	// 修改商家地理
	public static void updateMyMerchantsLocation(final Context context,
			double lon2, double lat2) {
		if (!CurrentApp.currentAppIsMiaomu()
				|| !DalratorLoginAdapter.hasLogin()) {
			return;
		}
		String myMerchantsInfo = getMyMerchantsInfo(context);
		if (myMerchantsInfo != null && !myMerchantsInfo.equals("")) {
			updateBooth(context, lon2, lat2, myMerchantsInfo);
		} else {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
			task.setTag("" + System.currentTimeMillis());
			task.hideDialog(true);
			task.setResponseListener(new MMReleaseMerchantsModuleBoothLocationResponseListener(context, lon2, lat2));
			task.executeLast();
		}
	}
	
	/**
	 * Writes the new longitude and latitude into the stored merchant JSON and posts it to the same
	 * URL that releaseBooth uses. The listener receives the updated text, and the task runs with
	 * its dialog hidden.
	 */
	static void updateBooth(Context context, double lon2, double lat2,
			String myMerchantsInfo) {
		String saveInfo = null;
		try {
			JSONObject merchantsObj = new JSONObject(myMerchantsInfo);
			merchantsObj.put("longitude", lon2);
			merchantsObj.put("latitude", lat2);
			saveInfo = merchantsObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map parameterMap = new HashMap();
		parameterMap.put("requestData", saveInfo);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				null, parameterMap);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
		task.hideDialog(true);
		task.setTag("" + System.currentTimeMillis());
		
		task.setResponseListener(new MMReleaseMerchantsModuleUpdateBoothResponseListener(context, saveInfo));
		task.executeFirst();
	}
	
}
