/*
 * Driver audit form module. setAndStart looks up the item, splits its option7 text into car-type
 * choices, builds two required photo slots and inflates the form. Tapping a grid cell records its
 * position and opens a camera/album sheet. A path passed to sendInitImageMessage goes to the
 * cropper, and the cropped path from sendCropImageMessage reaches handler, which stores it in the
 * tapped slot. Submit runs a chain after login, audit and input checks: an optional referrer
 * request, then a car number/type collection write, then a multipart photo upload. Each step
 * starts the next on both success and failure. ActionSheet_operation is shared state that tells
 * onOtherButtonClick whether the open sheet lists photo sources or car types.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieAudit_siji extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	AyDialog ayDialog;

	EditText carNumber;

	TextView carNumberTitle;

	HeaderGridView gridView1;

	int gridView1W;

	DriverAdapter view1Adapter;

	TextView choose_context;

	TextView choose_title;

	LinearLayout mainLayout;

	TextView auditTitle;

	AyButton submit;

	/**
	 * Shown as the audit title text in initMainLayout.
	 */
	String welcomeStr = "欢迎您加入畅运达平台";

	/**
	 * Base text size for the form, three below the window title size; the audit title uses this
	 * plus 2.
	 */
	int currentTXTSize = DalratorConfSetting.window_title_txtsize - 3;

	String[] chooseArray;

	/**
	 * Message code that handler reacts to; it is the only case in its switch.
	 */
	private final int initImage = 0;
	TextView_Login txt_xieyi;

	TextView_Login txt_xieyi_title;
	LinearLayout.LayoutParams gridView1P;

	/**
	 * Set by the first grid tap and only ever set to true; until then handler ignores cropped
	 * images, so no slot is filled before the user has picked one.
	 */
	boolean clickGridView1 = false;

	/**
	 * Raw list of AuditPhotoItem built by initView1Data, in grid order, so a grid position is also
	 * an index into this list.
	 */
	List view1Data;

	/**
	 * Grid position of the last tapped slot; handler writes the cropped image into view1Data at
	 * this index.
	 */
	int pointIndex = 0;

	/**
	 * Last cropped image path; a null path from sendCropImageMessage leaves the earlier value
	 * here.
	 */
	String imagePath;

	EditText tuijianPhone;
	TextView tuijianTitle;

	public WuliushijieAudit_siji(Context context) {
		super(context);
		// Spacing is 1/50 of the screen width, and icons share the width three per row, e.g. 1080
		// px gives space 21 and icon size (1080 - 63) / 3 = 339.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space
				* (3)) / 3;
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
		gridView1P = new LinearLayout.LayoutParams(-1, -2);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1P.bottomMargin = space;
		gridView1P.topMargin = space;
	}

	/**
	 * 初始化車型的數據
	 * 
	 * @param item
	 */
	private void initCarTypes(Item item) {
		// Full-width semicolons are turned into ASCII ones before splitting, so "A；B;C" yields A,
		// B and C. A null item or a null or empty option7 gives a zero-length array. Because of
		// split, a trailing separator adds no empty entry.
		List<String> chooseList = new ArrayList<String>();
		if (item != null) {
			String courtsSubtitle = item.getOption7();
			if (courtsSubtitle != null) {
				courtsSubtitle = courtsSubtitle.replaceAll("；", ";");
			}
			if (courtsSubtitle != null && !courtsSubtitle.equals("")) {
				String ta[] = courtsSubtitle.split(";");
				for (String s : ta) {
					chooseList.add(s);
				}
			}
		}
		// Copied into an array because the action sheet takes its button titles as String[].
		int size = chooseList.size();
		chooseArray = new String[size];
		for (int i = 0; i < size; i++) {
			chooseArray[i] = chooseList.get(i);
		}
	}

	final void clickGridView1() {
		clickGridView1 = true;
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// The title and car types are only set when an item is found for the transaction ids.
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null) {
			initCarTypes(item);
			setTitle(item.getTitle());
		}
		// Must run before initMainLayout, which hands view1Data to the grid adapter.
		initView1Data();
		initMainLayout();
	}

	final void showActionSheet(String[] arrayString) {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(arrayString)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void sendCropImageMessage(String imgPath) {
		super.sendCropImageMessage(imgPath);
		// The slot update is posted through handler instead of being done here. The handler was
		// created with the no-argument constructor, so it runs on the looper of the thread that
		// built this module.
		final Message message = new Message();
		message.what = initImage;
		if (imgPath != null) {
			imagePath = imgPath;
		}
		// A null path is not stored, so imagePath keeps whatever it held before.
		handler.sendMessage(message);
		AyLog.d("司机审核", "imagePath => " + imgPath);
	}

	@Override
	public void sendInitImageMessage(String imgPath) {
		super.sendInitImageMessage(imgPath);
		// The cropper result goes to the hosting activity under the DazibaoModule.RESULT_CropImage
		// request code.
		editImage(imgPath);
	}

	private void editImage(String imgPath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgPath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				// Both a path and a prior grid tap are required before a slot is changed.
				if (imagePath != null && clickGridView1) {
					AuditPhotoItem temp = (AuditPhotoItem) view1Data
							.get(pointIndex);
					temp.iconPath = imagePath;
					// The list is handed back to the adapter before notifying, so the grid redraws
					// with the new icon path.
					view1Adapter.setPhotoItems(view1Data);
					view1Adapter.notifyDataSetChanged();
				}
				return;
			}
		}
	};
	private CollectionOperator operator;
	private List requestCollections;
	/**
	 * Passed both to the collection builders and to sendRequest as the operation name.
	 */
	private String currentOperation = "write";

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.wuliushijie_driver_audit"), null);
		mainLayout
				.setPadding(space, space, space, space);

		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		int resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_title");
		auditTitle = (TextView) findViewById(mainLayout, resId);
		auditTitle.setTextColor(ThemeColors.colorOrangeRed);
		auditTitle.setText(welcomeStr);
		auditTitle.setTextSize(currentTXTSize + 2);
		// This second setTextColor replaces colorOrangeRed, so the title shows colorBrick.
		auditTitle.setTextColor(ThemeColors.colorBrick);

		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_choose_title");
		choose_title = (TextView) findViewById(mainLayout, resId);
		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_choose_context");
		choose_context = (TextView) findViewById(mainLayout, resId);
		choose_title.setText("选择车型 : ");
		choose_context.setHint("请选择");
		choose_title.setTextColor(ThemeColors.colorSlateGray);
		choose_title.setTextSize(currentTXTSize);
		choose_context.setTextSize(currentTXTSize);
		choose_context.setTextColor(ThemeColors.colorSlateGray);

		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_car_number_title");
		carNumberTitle = (TextView) findViewById(mainLayout, resId);
		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_car_number");
		carNumber = (EditText) findViewById(mainLayout, resId);
		carNumberTitle.setText("车牌号码 : ");
		carNumber.setHint("请输入");

		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_car_tuijian_title");
		tuijianTitle = (TextView) findViewById(mainLayout, resId);
		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_car_tuijian");
		tuijianPhone = (EditText) findViewById(mainLayout, resId);
		tuijianTitle.setText("推荐人 : ");
		tuijianPhone.setHint("请输入手机号");
		tuijianTitle.setTextColor(ThemeColors.colorSlateGray);
		tuijianTitle.setTextSize(currentTXTSize);
		tuijianPhone.setTextColor(ThemeColors.colorSlateGray);
		tuijianPhone.setTextSize(currentTXTSize);

		carNumberTitle.setTextColor(ThemeColors.colorSlateGray);
		carNumberTitle.setTextSize(currentTXTSize);
		carNumber.setTextSize(currentTXTSize);
		carNumber.setTextColor(ThemeColors.colorSlateGray);

		choose_context.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AvoidDoubleClick.clickAble()) {
							// Set before the sheet opens so that onOtherButtonClick reads the
							// button index as a car type in chooseArray.
							ActionSheet_operation = ActionSheet_choose;
							showActionSheet(chooseArray);
						}
					}
				});

		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_gridview_1");
		gridView1 = (HeaderGridView) findViewById(mainLayout, resId);
		gridView1.setLayoutParams(gridView1P);

		view1Adapter = new DriverAdapter(context);
		view1Adapter.setIconSize(itemIconSize);
		view1Adapter.setPhotoItems(view1Data);
		gridView1.setAdapter(view1Adapter);
		// A fully transparent selector, so tapped cells show no highlight.
		gridView1.setSelector(new ColorDrawable(0x00000000));
		gridView1.setHorizontalSpacing(space);
		gridView1
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						clickGridView1();
						pointIndex = position;
						showActionSheet(currentStr);
						// Set after show(); this still works because the value is only read when a
						// sheet button is clicked.
						ActionSheet_operation = ActionSheet_picture;
					}
				});

		resId = ResourceRegistry.getResourceId("R.id.wuliushijie_driver_audit_xieyi_txt");
		txt_xieyi_title = (TextView_Login) findViewById(mainLayout, resId);
		resId = ResourceRegistry.getResourceId("R.id.wuliushijie_driver_audit_xieyi_txt_click");
		txt_xieyi = (TextView_Login) findViewById(mainLayout, resId);
		txt_xieyi_title.setTextSize(currentTXTSize);
		txt_xieyi.setTextSize(currentTXTSize);
		txt_xieyi_title.setText("点击提交即表示您同意");
		txt_xieyi.setText("车主注册合作协议");
		txt_xieyi_title.setTextColor(Color.GRAY);
		txt_xieyi.setTextColor(ThemeColors.colorOrangeRed);

		txt_xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The static title is set before navigating, so the next screen can read it.
					ShowHtmlModule.htmlTitle = MousekeTools
							.getTextFromResId(
									context,
									ResourceRegistry.getResourceId("R.string._the_agreement_"));
					MousekeTools.displayNextUi(null, null, 100047, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});

		resId = ResourceRegistry
				.getResourceId("R.id.wuliushijie_driver_audit_submit");
		submit = (AyButton) findViewById(mainLayout, resId);
		submit.setText("提交");
		submit.setBackGroundResource(
				ResourceRegistry.getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"),
				ResourceRegistry.getResourceId("R.drawable.lable_unseclect"),
				Color.BLACK, ThemeColors.colorWhite);

		submit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Order of checks: not logged in opens the login screen; already audited shows
					// a dialog; otherwise car type, photos and plate are checked in turn. The
					// first failing check shows its own message, and the rest are skipped because
					// of short-circuit evaluation.
					if (!DalratorLoginAdapter.hasLogin()) {
						Intent intent = new Intent();
						LoginUiActivity.loginFromClickBtn = true;
						intent.setClass(context, LoginUiActivity.class);
						context.startActivity(intent);
					}else if (hasAudit()) {
						AyDialog.showSimpleMsgOnlyOk(context,"您已经成功加入畅运达平台,无需重复提交");
					}else if (checkChoose() && checkImgs() && checkCarNumber()) {
						sendTuijianTask();
					}
				}
			}
		});

	}

	final boolean hasAudit() {
		// Read from the locally stored user, not from the server.
		UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
		return user.isSijiInWLSJ();
	}

	final void sendTuijianTask() {
		// Not trimmed, so only an exactly empty field skips the referrer request; getPostMap trims
		// the same text.
		final String phone = tuijianPhone.getText().toString();
		if (phone.equals("")) {
			submitCarNumber();
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		JSONObject json = new JSONObject();
		try {
			json.put("fromFriend", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setRequestUrl(
				DalratorConfSetting.CR_recommended,
				json);

		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				submitCarNumber();
			}

			@Override
			public void onFailed(String result) {
				// The chain carries on even when the referrer request fails; error code 5 only
				// adds a toast about a repeated referrer number.
				submitCarNumber();
				int errorCode = AyResponseTool.getErrorCode(result);
				if (errorCode == 5) {
					MousekeTools.showToast("请不要重复提交推荐人手机号码", context);
				}
			}
		});
		// Queued with taskTag, the same tag the photo upload uses.
		task.executeFirst(taskTag);
	}

	final void submitCarNumber() {
		String current_carNumber = carNumber.getText().toString().trim();
		// An empty plate ends the chain here, so no photos are uploaded either.
		if (current_carNumber == null || current_carNumber.equals("")) {
			return;
		}
		// The plate passes through UserInfo.exChange2 before it is packed into the collection
		// request; getPostMap uses the plain trimmed text.
		current_carNumber = UserInfo.exChange2(current_carNumber);
		operator = new CollectionOperator(context);
		requestCollections = new ArrayList();
		ShunfengcheCollection carNumberCollection = ShunfengcheCollection
				.getDriverCarNumberCollection(current_carNumber,
						currentOperation);
		ShunfengcheCollection carTypeCollection = ShunfengcheCollection
				.getDriverCarTypeCollection(choose_context.getText().toString()
						.trim(), currentOperation);
		requestCollections.clear();
		requestCollections.add(carNumberCollection);
		requestCollections.add(carTypeCollection);
		String requestCollect = ShunfengcheCollection
				.getEntity(requestCollections);
		// Both callbacks go on to uploadFile, so the photos are sent even when the collection
		// write fails.
		operator.sendRequest(requestCollect, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String result) {
						uploadFile();
					}

					@Override
					public void onFailed(String result) {
						uploadFile();

					}
				});
	}

	final void uploadFile() {
		List<String> imagePaths = new ArrayList<String>();
		// Only filled slots are kept, in slot order; with no image the method returns without
		// uploading.
		for (AuditPhotoItem item : (List<AuditPhotoItem>) view1Data) {
			if (item.iconPath != null) {
				imagePaths.add(item.iconPath);
			}
		}
		int size = imagePaths.size();
		if (size == 0) {
			return;
		}
		List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
		String name = "images";
		// One file is sent under the field "images" and several under "images[]", e.g. both slots
		// filled gives two parts named images[].
		if (size == 1) {

		} else {
			name += "[]";
		}
		for (int i = 0; i < size; i++) {
			UploadFile file = new UploadFile();
			file.fileName = name;
			file.filePath = imagePaths.get(i);
			uploadFiles.add(file);
		}
		UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(context,
				uploadFiles, getPostMap());
		// This module is passed to the upload listener so the upload result can reach it.
		uploadTask.setUploadListener(new WuliushijieAuditSijiUploadListener(this));
		uploadTask.executeFirst(taskTag);
	}

	/**
	 * Builds the extra form field: a JSON object whose "comment" joins car type, plate, "推荐人："
	 * plus the referrer and finally "安卓", separated by full-width commas. Empty parts are skipped,
	 * e.g. type X, plate Y and no referrer give "X，Y，安卓". The JSON string is sent under the key
	 * "requestData".
	 */
	private Map getPostMap() {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			String other = tuijianPhone.getText().toString().trim();
			String carNumberStr = carNumber.getText().toString().trim();
			String carTypeStr = choose_context.getText().toString();
			List list = new ArrayList();
			if (carTypeStr != null && !carTypeStr.equals("")) {
				list.add(carTypeStr);
			}
			if (carNumberStr != null && !carNumberStr.equals("")) {
				list.add(carNumberStr);
			}
			if (other != null && !other.equals("")) {
				list.add("推荐人：" + other);
			}
			list.add("安卓");
			StringBuffer strbuffer = new StringBuffer();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String str = (String) list.get(i);
				if ((i) == 0) {
					strbuffer.append(str);
				} else {
					strbuffer.append("，" + str);
				}
			}
			json.put("comment", strbuffer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonStr);
		postMap.put("requestData", jsonStr);
		return postMap;
	}

	final boolean checkCarNumber() {
		String carNumber_str = carNumber.getText().toString();
		// Validated on the untrimmed text, while submitCarNumber trims it before sending.
		if (!UserInfo.isCarnumberNO(carNumber_str)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
			return false;
		}
		return true;
	}

	final boolean checkChoose() {
		String choose_carType = choose_context.getText().toString();
		if (choose_carType.equals("")) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, "请选择车型", 0).show();
			return false;
		}
		return true;
	}

	final boolean checkImgs() {
		for (AuditPhotoItem item : (List<AuditPhotoItem>) view1Data) {
			// Only slots marked nameMustEnter block submission; both slots built by initView1Data
			// are marked.
			if (item.nameMustEnter && item.iconPath == null) {
				AyDialog.showSimpleMsgOnlyOk(context,"请上传相应证件");
				return false;
			}
		}
		return true;
	}

	int space;
	int itemIconSize;

	/**
	 * Starts in photo mode; each path that opens a sheet sets it again.
	 */
	int ActionSheet_operation = ActionSheet_picture;
	private final static int ActionSheet_picture = 1;
	private final static int ActionSheet_choose = 2;

	/**
	 * Index 0 opens the camera and index 1 the album, matching the cases in onOtherButtonClick.
	 */
	String currentStr[] = { "拍照", "从相册中获取" };

	private void initView1Data() {
		// Creates two required slots, driving licence first and vehicle licence second; this order
		// sets the grid positions.
		view1Data = new ArrayList<AuditPhotoItem>();
		AuditPhotoItem item = new AuditPhotoItem();
		item.iconPath = null;
		item.name = "驾驶证";
		item.nameMustEnter = true;

		AuditPhotoItem item1 = new AuditPhotoItem();
		item1.iconPath = null;
		item1.name = "行驶证";
		item1.nameMustEnter = true;

		view1Data.add(item);
		view1Data.add(item1);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (ActionSheet_operation) {
		case ActionSheet_picture:
			switch (index) {
			case 0:
				// The camera opens 150 ms later through a runnable that holds this module.
				new Handler().postDelayed(new WuliushijieAuditSijiOpenCameraRunnable(this), 150);
				break;
			case 1:
				// The picked image returns to the hosting activity under
				// DazibaoModule.RESULT_LOAD_IMAGE.
				Intent getAlbum = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context)
						.startActivityForResult(getAlbum,
								DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;

		case ActionSheet_choose:
			// The sheet was built from chooseArray, so the button index maps straight to the
			// chosen car type.
			choose_context.setText(chooseArray[index]);
			break;
		}
	}
}
