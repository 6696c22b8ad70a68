/*
 * Builds and runs a form for publishing a plant product listing with photos, name, variety, price,
 * quantity and four measured sizes, each with a unit. setAndStart inflates the form, sets up the
 * photo grid, requests the category list and starts a one-shot location fix whose city, province
 * and coordinates are later sent with the listing. A photo is taken or picked, passed through the
 * crop activity, and the cropped path is added to imagesUrl, the same list the grid adapter shows.
 * One ActionSheet serves both the photo-source choice and the unit choice, and action_current
 * decides which options it lists and which view a tap changes. On submit, completeBeforeSubmit
 * copies the inputs into string fields, which releaseProduct then packs with the images into an
 * upload.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ActionSheet listener, so each sheet it shows reports back here and is dispatched
 * on action_current.
 */
public class MMReleaseGoodsModule extends SpotliveModule implements ActionSheet.ActionSheetListener{
	
	LinearLayout mainLayout;
	DalratorGridView dalratorGridView;
	TextView imgTitle,imgCount;
	/**
	 * The ...DanweiValue views show the unit text, which completeBeforeSubmit appends to the
	 * matching measurement; the ...Danwei views only get a text size here.
	 */
	TextView goodsTitle,goodsKind,goodsPrice,goodsNum,
	goodsHeight,goodsHeightDanwei,goodsHeightDanweiValue,
	goodsRoughness,goodsRoughnessDanwei,goodsRoughnessDanweiValue,
	goodsCrown,goodsCrownDanwei,goodsCrownDanweiValue,
	goodsTuqiu,goodsTuqiuDanwei,goodsTuqiuDanweiValue;
	/**
	 * Read and trimmed in completeBeforeSubmit; desc is the only one allowed to stay empty.
	 */
	EditText goodsTitleName,goodsKindName,
	goodsPriceValue,goodsNumValue,
	goodsHeightValue,goodsRoughnessValue,
	goodsCrownValue,goodsTuqiuValue,
	desc;
	AyButton submit;
	/**
	 * One params instance is shared by every label and unit view, so all of them get the same
	 * width, set in initMainLayout.
	 */
	LinearLayout.LayoutParams nameTitleP;
	
	MMChooseImgAdapter imageAdapter;
	/**
	 * Codes for what the shared ActionSheet is choosing: the photo source, or the unit of one of
	 * the four size fields.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_height = 2;
	private static final int action_roughness = 3;
	private static final int action_crown = 4;
	private static final int action_tuqiu = 5;
	
	/**
	 * Starts at the photo choice; initCurrentStr and onOtherButtonClick both switch on this value,
	 * so it must be set before the sheet is shown.
	 */
	int action_current = action_takePhoto;
	/**
	 * Passed to the adapter as its maximum and shown in the count label, which reads "(最多1张)" for
	 * the value 1.
	 */
	int IMG_count = 1;
	/**
	 * Rebuilt by initCurrentStr before each sheet; onOtherButtonClick indexes it directly, so the
	 * index it receives must belong to the list built last.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };
	/**
	 * Filled in the constructor as screen width / 100 with integer division, e.g. 1080 px gives 10
	 * px, and used for grid spacing and padding.
	 */
	int space = 0;
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	
	Task_Body_JsonEntity getCategory;
	UploadFilesAndMapTask uploadTask;
	String city,province;
	/**
	 * lat and lon stay 0, and city and province stay null, until a location fix succeeds;
	 * getPostMap sends whatever they hold at submit time.
	 */
	double lat = 0;
	double lon = 0; 
	/**
	 * Zero makes releaseProduct return without uploading.
	 */
	long categoryId = 0;
	MapLocationManager locationManager;
	public MMReleaseGoodsModule(Context context) {
		super(context);
		space  = SpotliveTabBarRootActivity.getScreenWidth() / 100 ;
	}
	
	/**
	 * Cropped image paths; the adapter gets this same list object, and releaseProduct turns it
	 * into upload files.
	 */
	List imagesUrl = new ArrayList();
	@Override
	public void setAndStart(AyTransaction transaction) {
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null)
			setTitle(item.getTitle());
		else
			setTitle("发布商品");
		initMainLayout();
		setGridViewFunction();
		getMcategory();
		getCityInfo();
	}
	
	/**
	 * Keeps the manager in a field so ayRecycle can stop it; on failure nothing changes and the
	 * defaults above are sent.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {
			
			@Override
			public void onPositionSuccess(AMapLocation aMapLocation) {
				city = aMapLocation.getCity();//城市信息 
				province = aMapLocation.getProvince();//省信息 
				lat = aMapLocation.getLatitude();//获取纬度 
				lon = aMapLocation.getLongitude();//获取经度    
			}
			
			@Override
			public void onPositionFailed() {
			}
		});
	}

	/**
	 * Requests the full category list with no parameters; the task carries taskTag, and the
	 * response is handed to a listener that holds this module.
	 */
	private void getMcategory() {
		getCategory = new Task_Body_JsonEntity(context);
		getCategory.setTag(taskTag);
		getCategory.setRequestUrl(DalratorConfSetting.CR_get_All_category,null);
		getCategory.setResponseListener(new MMReleaseGoodsModuleCategoryResponseListener(this));
		getCategory.executeFirst();
	}
	
	/**
	 * The dialog has no cancel button and never dismisses itself, so the listener is the only way
	 * out; it asks the user to apply as a merchant in the personal center.
	 */
	final void pleaseReleaseBooth() {
		AyDialog dialog = new AyDialog(context);
		dialog.show("温馨提示", "请您在个人中心申请商家");
		dialog.setListener(new MMReleaseGoodsModuleNoBoothDialogListener(this));
		dialog.hideCancelBtn();
		dialog.dialogNeverDismiss();
	}
	
	/**
	 * 发布产品
	 */
	final void releaseProduct() {
		
		// Same as categoryId == 0: the method returns silently, with no message shown.
		if (categoryId - 0 == 0) {
			return;
		}
		
		List uploadFiles = UploadFile.getUploadFiles(imagesUrl);
		
		// getPostMap reads the string fields filled by completeBeforeSubmit, so that method has to
		// run first or name, price and the sizes are null.
		uploadTask = new UploadFilesAndMapTask(context, uploadFiles,
				getPostMap());
		uploadTask.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		uploadTask.setTag(taskTag);
		uploadTask.setResponseListener(new MMReleaseGoodsModuleReleaseResponseListener(this));
		uploadTask.executeFirst();
	}
	
	/**
	 * Snapshots of the form taken by completeBeforeSubmit and read later by getPostMap.
	 */
	String goodsNameStr,goodsKindStr,goodsPriceStr,goodsNumStr,
	goodsHStr,goodsCuduStr,goodsGfStr,goodsTqStr,descStr;
	
	/**
	 * Reads every input, then checks the required fields in a fixed order and shows a dialog for
	 * the first empty one only; returns true only when all eight are filled.
	 */
	final boolean completeBeforeSubmit(){
		boolean canSend = false;
		AyDialog dialog = new AyDialog(context);
		
		goodsNameStr = goodsTitleName.getText().toString().trim();
		goodsKindStr = goodsKindName.getText().toString().trim();
		goodsPriceStr = goodsPriceValue.getText().toString().trim();
		goodsNumStr = goodsNumValue.getText().toString().trim();
		
		goodsHStr = goodsHeightValue.getText().toString().trim();
		// The unit is appended only to non-empty input, so an empty size stays "" and fails the
		// check below; e.g. "2" with unit 米 becomes "2米".
		if(!goodsHStr.equals("")){
			goodsHStr += goodsHeightDanweiValue.getText().toString();
		}
		
		goodsCuduStr = goodsRoughnessValue.getText().toString().trim();
		if(!goodsCuduStr.equals("")){
			goodsCuduStr += goodsRoughnessDanweiValue.getText().toString();
		}
		
		goodsGfStr = goodsCrownValue.getText().toString().trim();
		if(!goodsGfStr.equals("")){
			goodsGfStr += goodsCrownDanweiValue.getText().toString();
		}
		
		goodsTqStr = goodsTuqiuValue.getText().toString().trim();
		if(!goodsTqStr.equals("")){
			goodsTqStr += goodsTuqiuDanweiValue.getText().toString();
		}
		
		descStr = desc.getText().toString().trim();
		
		if(goodsNameStr.equals("")){
			dialog.show("温馨提示", "请输入主标题");
		}else if(goodsKindStr.equals("")){
			dialog.show("温馨提示", "请输入主标题");
		}else if(goodsPriceStr.equals("")){
			dialog.show("温馨提示", "请输入报价");
		}else if(goodsNumStr.equals("")){
			dialog.show("温馨提示", "请输入数量");
		}else if(goodsHStr.equals("")){
			dialog.show("温馨提示", "请输入高度");
		}else if(goodsCuduStr.equals("")){
			dialog.show("温馨提示", "请输入粗度");
		}else if(goodsGfStr.equals("")){
			dialog.show("温馨提示", "请输入冠幅");
		}else if(goodsTqStr.equals("")){
			dialog.show("温馨提示", "请输入土球");
		}else {
			canSend = true;
		}
		
		return canSend ;
	}
	
	/**
	 * Packs the listing into one JSON object and sends it as a string under the single form key
	 * "requestData". Price and quantity go as the raw typed strings. The four sizes become
	 * shortDescription, e.g. "高度2米,粗度5厘米,冠幅1.5米,土球30厘米". A JSONException is only printed, so the
	 * keys added before it are still sent.
	 */
	private Map getPostMap() {
		Map pMap = new HashMap();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("categoryId", categoryId);
			requestData.put("name", goodsNameStr);
			requestData.put("quantity", goodsNumStr);//数量
			requestData.put("shortDescription", "高度" + goodsHStr + "," + "粗度" + goodsCuduStr + "," +
					 "冠幅" + goodsGfStr + "," +
					 "土球" + goodsTqStr);//规格
			// Unix time in seconds, not milliseconds.
			requestData.put("startDate", System.currentTimeMillis() / 1000L);
			requestData.put("endDate", "");
			requestData.put("brand", "品牌");
			requestData.put("sku", WuliushijieTools.getSku());
			requestData.put("eDelivery", "no");
			requestData.put("weight", 0.0);
			requestData.put("unit", "kg");
			requestData.put("shipping", "0");//邮费
			requestData.put("price", goodsPriceStr);//售价
			requestData.put("minPrice", "0");
			requestData.put("maxPrice", "0");
			requestData.put("latitude", lat);
			requestData.put("longitude", lon);
			requestData.put("fromChinaMap", "no");
			// With org.json, putting a null value removes the key, so city and region are left out
			// when no location fix has arrived.
			requestData.put("city", city);
			requestData.put("region", province);
			requestData.put("country", "China");
			requestData.put("metaKeywords", goodsKindStr);//主关键字
			requestData.put("description", descStr);//介绍
			requestData.put("metaDescription", "");
			requestData.put("priority", MousekeTools.getCustomPriority());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pMap.put("requestData", requestData.toString());
		return pMap;
	}
	
	@Override
	public void sendInitImageMessage(String filePath) {
		super.sendInitImageMessage(filePath);
		editImage(filePath);
	}
	
	@Override
	public void sendCropImageMessage(String filePath) {
		super.sendCropImageMessage(filePath);
		AyLog.d("CropImagePath", "cropPath => " + filePath);
		imagesUrl.add(filePath);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The context must be a FragmentActivity for the cast to work; the crop result comes back to
	 * it under RESULT_CropImage.
	 */
	private void editImage(String originPath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", originPath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}
	
	/**
	 * Four columns and the IMG_count limit; grid taps go to a listener that holds this module.
	 */
	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new MMChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new MMReleaseGoodsModuleImageGridClickListener(this));
	}

	/**
	 * 初始化主界面
	 */
	private void initMainLayout(){
		// A fifth of the screen width, sized through getRightSize, is used for every label and
		// unit view.
		int titleWidth = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth()/5,0,0);
		nameTitleP = new LinearLayout.LayoutParams(titleWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.CENTER;
		// showSlidelayout runs before hasSlideCurrentLayout receives the form, and each
		// findViewById below searches inside mainLayout.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.mm_release_good"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		
		dalratorGridView = (DalratorGridView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_imgs"));
		
		imgTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_img_title"));
		imgCount = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_img_count"));
		imgTitle.setText("商品图片");
		imgCount.setText("(最多" + IMG_count + "张)");
		imgTitle.setTextSize(currentTxtSize);
		imgCount.setTextSize(currentTxtSize - 2);
		
		goodsTitle = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_title"));
		goodsTitleName = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_title_name"));
		goodsTitle.setLayoutParams(nameTitleP);
		goodsTitle.setText("主标题:");
		goodsTitleName.setHint("任意信息");
		goodsTitle.setTextSize(currentTxtSize);
		goodsTitleName.setTextSize(currentTxtSize);
		
		
		goodsKind = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_kind"));
		goodsKindName = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_kind_name"));
		goodsKind.setLayoutParams(nameTitleP);
		goodsKind.setText("品种名:");
		goodsKindName.setHint("只填写苗木名，用于搜索，不显示");
		goodsKind.setTextSize(currentTxtSize);
		goodsKindName.setTextSize(currentTxtSize);
		
		goodsPrice = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_price"));
		goodsPriceValue = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_price_name"));
		goodsPrice.setLayoutParams(nameTitleP);
		goodsPrice.setText("报价:");
		goodsPriceValue.setHint("输入0代表面议");
		goodsPrice.setTextSize(currentTxtSize);
		goodsPriceValue.setTextSize(currentTxtSize);
		
		goodsNum = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_num"));
		goodsNumValue = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_num_name"));
		goodsNum.setLayoutParams(nameTitleP);
		goodsNum.setText("数量:");
		goodsNumValue.setHint("输入0代表充足");
		goodsNum.setTextSize(currentTxtSize);
		goodsNumValue.setTextSize(currentTxtSize);
		
		goodsHeight = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_height"));
		goodsHeightValue = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_height_name"));
		goodsHeightDanwei = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_height_danwei_title"));
		goodsHeightDanweiValue = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_height_danwei"));
		goodsHeight.setLayoutParams(nameTitleP);
		goodsHeight.setText("高度:");
		// The unit view takes the same fixed width as the label.
		goodsHeightDanweiValue.setLayoutParams(nameTitleP);
		goodsHeightValue.setHint("必填");
		// Default units: height 米 (meters), thickness 厘米 (centimeters), crown 米, soil ball 厘米; a
		// tap on the unit view goes to its own listener.
		goodsHeightDanweiValue.setText("米");
		
		goodsHeight.setTextSize(currentTxtSize);
		goodsHeightValue.setTextSize(currentTxtSize);
		goodsHeightDanwei.setTextSize(currentTxtSize);
		goodsHeightDanweiValue.setTextSize(currentTxtSize);
		goodsHeightDanweiValue.setOnClickListener(new MMReleaseGoodsModuleHeightUnitListener(this));
		
		
		goodsRoughness = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_roughness"));
		goodsRoughnessValue = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_roughness_name"));
		goodsRoughnessDanwei = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_roughness_danwei_title"));
		goodsRoughnessDanweiValue = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_roughness_danwei"));
		goodsRoughness.setLayoutParams(nameTitleP);
		goodsRoughness.setText("粗度:");
		goodsRoughnessDanweiValue.setLayoutParams(nameTitleP);
		goodsRoughnessValue.setHint("必填");
		goodsRoughnessDanweiValue.setText("厘米");
		
		goodsRoughness.setTextSize(currentTxtSize);
		goodsRoughnessValue.setTextSize(currentTxtSize);
		goodsRoughnessDanwei.setTextSize(currentTxtSize);
		goodsRoughnessDanweiValue.setTextSize(currentTxtSize);
		goodsRoughnessDanweiValue.setOnClickListener(new MMReleaseGoodsModuleRoughnessUnitListener(this));
		
		
		goodsCrown = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_crown"));
		goodsCrownValue = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_crown_name"));
		goodsCrownDanwei = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_crown_danwei_title"));
		goodsCrownDanweiValue = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_crown_danwei"));
		goodsCrown.setLayoutParams(nameTitleP);
		goodsCrown.setText("冠幅:");
		goodsCrownDanweiValue.setLayoutParams(nameTitleP);
		goodsCrownValue.setHint("必填");
		goodsCrownDanweiValue.setText("米");
		
		goodsCrown.setTextSize(currentTxtSize);
		goodsCrownValue.setTextSize(currentTxtSize);
		goodsCrownDanwei.setTextSize(currentTxtSize);
		goodsCrownDanweiValue.setTextSize(currentTxtSize);
		
		goodsCrownDanweiValue.setOnClickListener(new MMReleaseGoodsModuleCrownUnitListener(this));
		
		
		goodsTuqiu = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_tuqiu"));
		goodsTuqiuValue = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_tuqiu_name"));
		goodsTuqiuDanwei = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_tuqiu_danwei_title"));
		goodsTuqiuDanweiValue = (TextView) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_tuqiu_danwei"));
		goodsTuqiu.setLayoutParams(nameTitleP);
		goodsTuqiu.setText("土球:");
		goodsTuqiuDanweiValue.setLayoutParams(nameTitleP);
		goodsTuqiuValue.setHint("必填");
		goodsTuqiuDanweiValue.setText("厘米");
		
		goodsTuqiu.setTextSize(currentTxtSize);
		goodsTuqiuValue.setTextSize(currentTxtSize);
		goodsTuqiuDanwei.setTextSize(currentTxtSize);
		goodsTuqiuDanweiValue.setTextSize(currentTxtSize);
		goodsTuqiuDanweiValue.setOnClickListener(new MMReleaseGoodsModuleTuqiuUnitListener(this));
		
		
		desc = (EditText) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_desc"));
		desc.setHint("请输入商品描述");
		desc.setTextSize(currentTxtSize - 1);
		
		submit = (AyButton) findViewById(
				mainLayout, ResourceRegistry.getResourceId("R.id.mm_release_good_post"));
		// The same green drawable is given for both states, so the button looks the same when
		// pressed.
		submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"),ResourceRegistry.getResourceId("R.drawable.bg_aybutton_green"),
				ThemeColors.colorWhite,ThemeColors.colorWhite);
		submit.setText("发布");
		submit.setOnClickListener(new MMReleaseGoodsModuleSubmitListener(this));
		
	}
	
	 /**
	  * The options are rebuilt first so the sheet matches the current action_current.
	  */
	 final void showActionSheet() {
		 
		 initCurrentStr();
		 
	        ActionSheet.createBuilder(context, ((FragmentActivity)context).getSupportFragmentManager())
	                .setCancelButtonTitle("Cancel")
	                .setOtherButtonTitles(currentStr)
	                .setCancelableOnTouchOutside(true)
	                .setListener(this).show();
	    }

	/**
	 * Only action_takePhoto lists two photo sources; every other code lists the three units
	 * meters, centimeters and millimeters.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = new String[] { "拍照", "从相册中获取" };
			break;
		default:
			currentStr = new String[] { "米", "厘米", "毫米" };
			break;
		}
	}
		
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				// 拍照
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				// 相册
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_height:
			// currentStr still holds the unit list here, because initCurrentStr built it for this
			// same action.
			goodsHeightDanweiValue.setText(currentStr[index]);
			break;
		case action_roughness:
			goodsRoughnessDanweiValue.setText(currentStr[index]);
			break;
		case action_crown:
			goodsCrownDanweiValue.setText(currentStr[index]);
			break;
		case action_tuqiu:
			goodsTuqiuDanweiValue.setText(currentStr[index]);
			break;
		default:
			break;
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		locationManager.stop();
	}
}
