/*
 * Builds and runs a goods-posting form: an ordered list of route addresses, a common-route picker,
 * vehicle category and vehicle choices, a use time, weight, volume, goods value and a message to
 * the vehicle owner. Picked values come back through sendInitImageMessage and onOtherButtonClick,
 * which write into addressInfos and the on-screen fields. Each address change starts a
 * driving-route calculation, and its success callback stores the kilometre distance in
 * currentDisTance. goodsInfoComplete validates the form and parses the goods value into
 * goodsValue_. releaseProduct then serializes the form, the distance and an insurance fee into one
 * JSON request and uploads it; the fee depends on currentUserInfo, which is loaded after login.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep2Module;
import com.dalrator.sdk.ui.module.suyun.SuyunRoute;
import com.dalrator.sdk.ui.module.suyun.SuyunRouteManager;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCategorie;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the navigation listener, of whose callbacks only route success does work, as the
 * user-info callback and as the action sheet listener for vehicle options.
 */
public class WuliushijiePostGoods extends SpotliveModule implements AMapNaviListener, GetUserInfoInterface,
		ActionSheet.ActionSheetListener {

	private LinearLayout mainLayout;

	private RelativeLayout commonRouteLayout;
	private TextView commonTitle;
	private TextView commonRouteTitle;

	TextView weightTitle;
	EditText weightValue;
	TextView weightDanwei;

	TextView goodsValueTitle;
	EditText goodsValue;
	TextView goodsValueDesc;

	TextView tijiTitle;
	EditText tijiValue;
	TextView tijiDanwei;

	TextView goodsTitle;
	EditText goodsName;

	private AyListView addressList;
	AddressAdapter addressAdapter;

	private AyEditText commentContext;
	private TextView commentTitle;

	private TextView chooseTimeTxtTitle;
	private RelativeLayout chooseTimeLayout;
	private TextView chooseTimeTxt;

	private TextView chooseCarTypeTxtTitle;
	private RelativeLayout chooseCarTypeLayout;
	private TextView chooseCarTypeTxt;

	private TextView chooseCarTxtTitle;
	private RelativeLayout chooseCarLayout;
	private TextView chooseCarTxt;

	SuyunRoute currentCommonRoute;

	/**
	 * Index 0 is the start point and the last index is the end point; entries between them become
	 * waypoints in jisuanDistance. Picking a common route replaces the whole list object.
	 */
	List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
	private AyButton nextStep;
	/**
	 * Chooses how sendInitImageMessage reads its string. It is kept apart from operation_choose,
	 * so operation_common and operation_choose_car sharing the value 2 never meet in the same
	 * switch.
	 */
	int operation = operation_add_new;
	private static final int operation_choose_carType = 1;
	private static final int operation_choose_car = 2;
	private static final int operation_chooseTime = 3;
	private static final int operation_common = 2;
	/**
	 * Tells onOtherButtonClick which TextView receives the picked option; showActionSheet sets it.
	 */
	private int operation_choose = operation_choose_carType;
	/**
	 * One icon edge for every compound drawable here, for example 1080 / 14 = 77 pixels by integer
	 * division on a 1080-pixel-wide screen.
	 */
	public static int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 14;
	/**
	 * Index in addressInfos that the add_new branch of sendInitImageMessage overwrites; it starts
	 * at 0, the start address.
	 */
	int currenClickPosition = 0;
	public static final String time_choosed = "time_choosed";

	/**
	 * Used both in the comment hint and in the LengthFilter, so the two always agree.
	 */
	private int commentMaxChars = 60;
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;

	/**
	 * Seeds two blank addresses with empty streets so the list shows start and end rows, and
	 * goodsInfoComplete rejects the form until both have been edited.
	 */
	public WuliushijiePostGoods(Context context) {
		super(context);
		SuyunSingleAddressInfo startAddress = new SuyunSingleAddressInfo();
		startAddress.street = "";
		SuyunSingleAddressInfo endAddress = new SuyunSingleAddressInfo();
		endAddress.street = "";

		addressInfos.add(startAddress);
		addressInfos.add(endAddress);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		setTitle("完善订单信息");
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (SuyunOrderStep2Module.orderInfoClass != null) {
			SuyunOrderStep2Module.orderInfoClass = null;
		}
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
		}
	}

	@Override
	public void sendInitImageMessage(String url) {
		super.sendInitImageMessage(url);
		switch (operation) {
		case operation_add_new:
			SuyunSingleAddressInfo singleInfo = SuyunSingleAddressInfo.getSingleInfo(url);
			// Copies fields into the existing entry instead of replacing it, so the object the
			// adapter already holds stays the same one.
			SuyunSingleAddressInfo beforInfo = addressInfos.get(currenClickPosition);
			beforInfo.street = singleInfo.street;
			beforInfo.lastname = singleInfo.lastname;
			beforInfo.phone = singleInfo.phone;
			beforInfo.latitude = singleInfo.latitude;
			beforInfo.longitude = singleInfo.longitude;
			beforInfo.street2 = singleInfo.street2;
			beforInfo.province = singleInfo.province;
			beforInfo.city = singleInfo.city;
			beforInfo.district = singleInfo.district;

			// Distance is recomputed before the list refresh; the result arrives later in
			// onCalculateRouteSuccess, not here.
			jisuanDistance(addressInfos);

			addressAdapter.setList(addressInfos);
			addressAdapter.notifyDataSetChanged();
			break;
		case operation_common:

			List<SuyunRoute> reRoutes = SuyunRouteManager.getRoutesFromJsonStr(url);
			// Only the first parsed route is used; an empty list throws here.
			currentCommonRoute = reRoutes.get(0);
			commonRouteTitle.setText(currentCommonRoute.routeTitle);
			// The list object is swapped, so it must be handed to the adapter again before
			// notifying.
			addressInfos = currentCommonRoute.getRoute();
			addressAdapter.setList(addressInfos);
			addressAdapter.notifyDataSetChanged();

			jisuanDistance(addressInfos);
			break;
		case operation_chooseTime:
			chooseTimeTxt.setText(url);
			// Picking a concrete time clears the use-now flag.
			userCarSoon = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Needs mainLayout already inflated, because every lookup searches inside it; initMainLayout
	 * calls it right after inflating.
	 */
	private void initPublishInfo() {
		weightTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_weight_title"));
		weightValue = (EditText) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_weight_edit"));
		weightDanwei = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_weight_danwei"));
		tijiTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_tiji_title"));
		tijiValue = (EditText) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_tiji_edit"));
		tijiDanwei = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_tiji_danwei"));
		goodsTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_goods_name"));
		goodsName = (EditText) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_goods_edit"));

		goodsValueTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_goods_value_name"));

		goodsValue = (EditText) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_goods_value_edit"));

		goodsValueDesc = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_goods_value_desc"));

		weightTitle.setTextSize(currentTxtSize);
		weightValue.setTextSize(currentTxtSize);
		weightDanwei.setTextSize(currentTxtSize);

		goodsName.setTextSize(currentTxtSize);

		goodsValueTitle.setTextSize(currentTxtSize);
		goodsValue.setTextSize(currentTxtSize);
		// The explanatory note is drawn two sizes smaller than the fields around it.
		goodsValueDesc.setTextSize(currentTxtSize - 2);

		tijiTitle.setTextSize(currentTxtSize);
		tijiValue.setTextSize(currentTxtSize);
		tijiDanwei.setTextSize(currentTxtSize);

		goodsTitle.setTextSize(currentTxtSize);
		goodsName.setTextSize(currentTxtSize);

		goodsValueTitle.setTextColor(ThemeColors.colorSlateGray);
		goodsValue.setTextColor(ThemeColors.colorSlateGray);
		goodsValueDesc.setTextColor(Color.GRAY);

		weightTitle.setTextColor(ThemeColors.colorSlateGray);
		weightValue.setTextColor(ThemeColors.colorSlateGray);
		weightDanwei.setTextColor(ThemeColors.colorSlateGray);

		tijiTitle.setTextColor(ThemeColors.colorSlateGray);
		tijiValue.setTextColor(ThemeColors.colorSlateGray);
		tijiDanwei.setTextColor(ThemeColors.colorSlateGray);

		goodsTitle.setTextColor(ThemeColors.colorSlateGray);
		goodsName.setTextColor(ThemeColors.colorSlateGray);

		// The label sets the unit to ten thousand yuan, which is why getRelatedProductsPrice
		// multiplies the parsed value by 10000.
		goodsValueTitle.setText("货物价值(单位万元):");
		goodsValueDesc.setText("货物价值用于计算保单金额,请谨慎填写!");
		goodsValue.setHint("请如实填写(必填)");
		weightTitle.setText("重量:");
		weightDanwei.setText("吨");
		tijiTitle.setText("体积:");
		tijiDanwei.setText("方");
		goodsTitle.setText("货物名称:");

		goodsName.setHint("选填");
		weightValue.setHint("选填");
		tijiValue.setHint("选填");

		goodsName.setHintTextColor(ThemeColors.colorLightGray);
		weightValue.setHintTextColor(ThemeColors.colorLightGray);
		tijiValue.setHintTextColor(ThemeColors.colorLightGray);
		goodsValue.setHintTextColor(ThemeColors.colorLightGray);
	}

	/**
	 * Wires the common-route row; the label gets a left icon sized by drawableSize and the whole
	 * row takes the click.
	 */
	private void initCommonLayout() {
		commonRouteLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_common_layout"));
		commonTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_common_title"));
		commonRouteTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_common_routes_title"));
		commonRouteTitle.setTextSize(currentTxtSize);
		commonRouteTitle.setTextColor(ThemeColors.colorSlateGray);
		commonTitle.setText("直接选择常用路线");
		commonTitle.setTextSize(currentTxtSize);
		commonTitle.setTextColor(ThemeColors.colorSlateGray);
		Drawable drawable = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.wuliushijie_choose_route"));
		drawable.setBounds(0, 0, drawableSize, drawableSize);
		commonTitle.setCompoundDrawables(drawable, null, null, null);
		commonRouteLayout.setOnClickListener(new WuliushijiePostGoodsCommonRouteListener(this));
	}

	/**
	 * Checks run in order and the first failure shows its toast: every address street must be
	 * non-empty (that check returns at once), then at least one vehicle choice, then a use time,
	 * then a numeric goods value. On success it stores the parsed value in goodsValue_, which
	 * getPostMap reads, so this must run before releaseProduct.
	 */
	final boolean goodsInfoComplete() {
		boolean result = false;
		for (SuyunSingleAddressInfo info : addressInfos) {
			if (info.street.equals("")) {
				Toast.makeText(context, "请先编辑地址", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		String carTypeTxt = chooseCarTypeTxt.getText().toString().trim();
		String carTxt = chooseCarTxt.getText().toString().trim();
		// The form passes when only the category or only the vehicle is filled; getAttrSetArray
		// merges the two later.
		if (carTypeTxt.equals("") && carTxt.equals("")) {
			Toast.makeText(context, "车型分类和选择车型至少选择其中之一", Toast.LENGTH_SHORT).show();
		} else if (chooseTimeTxt.getText().toString().trim().equals("")) {
			Toast.makeText(context, "请选择用车时间", Toast.LENGTH_SHORT).show();
		} else {
			String goodsVal = goodsValue.getText().toString().trim();
			if (goodsVal.equals("")) {
				Toast.makeText(context, "请填写货物价值", Toast.LENGTH_SHORT).show();
			} else
				try {
					// For example "3.5" gives goodsValue_ 3.5; "abc" throws, shows the number
					// toast and leaves goodsValue_ at its earlier value.
					goodsValue_ = Double.parseDouble(goodsVal);
					result = true;
				} catch (Exception e) {
					Toast.makeText(context, "货物价值必须为数字", Toast.LENGTH_SHORT).show();
					result = false;
				}
		}
		return result;

	}

	/**
	 * Inflates the form into currentLayout, then looks up and styles each section; the adapter and
	 * listeners are attached only after their views are found.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.wuliushijie_step1"),
				null);
		currentLayout.addView(mainLayout, params);

		initCommonLayout();
		initPublishInfo();

		nextStep = (AyButton) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_next"));
		nextStep.setText("下一步");
		nextStep.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
				ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), Color.BLACK, ThemeColors.colorWhite);
		nextStep.setTextSize(currentTxtSize);
		nextStep.setOnClickListener(new WuliushijiePostGoodsNextStepListener(this));

		addressList = (AyListView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_address_list"));
		addressAdapter = new AddressAdapter(context);

		// The adapter gets the same list object that the click handlers and sendInitImageMessage
		// change, so notifyDataSetChanged sees in-place edits.
		addressAdapter.setList(addressInfos);
		addressList.setAdapter(addressAdapter);
		addressList.setOnItemClickListener(new WuliushijiePostGoodsAddressClickListener(this));

		addressList.setOnItemLongClickListener(new WuliushijiePostGoodsAddressLongClickListener(this));

		chooseTimeLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_time_layout"));
		chooseTimeTxtTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_time_title"));
		chooseTimeTxt = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_time"));
		chooseTimeTxt.setTextSize(currentTxtSize);
		chooseTimeTxt.setTextColor(ThemeColors.colorGray);

		chooseTimeTxtTitle.setTextSize(currentTxtSize);
		chooseTimeTxtTitle.setTextColor(ThemeColors.colorGray);
		Drawable time_drawable = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.wuliushijie_time"));
		time_drawable.setBounds(0, 0, drawableSize, drawableSize);
		chooseTimeTxtTitle.setCompoundDrawables(time_drawable, null, null, null);
		chooseTimeTxtTitle.setText("用车时间");
		// This default text is also what the use-time attribute sends if the user never picks a
		// time.
		chooseTimeTxt.setText("立即用车");// 初始化为立即用车

		chooseCarTypeLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_car_type_layout"));
		chooseCarTypeTxtTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_car_type_title"));
		chooseCarTypeTxt = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_car_type"));
		chooseCarTypeTxt.setTextSize(currentTxtSize);
		chooseCarTypeTxt.setTextColor(ThemeColors.colorGray);

		chooseCarTypeTxtTitle.setTextSize(currentTxtSize);
		chooseCarTypeTxtTitle.setTextColor(ThemeColors.colorGray);
		Drawable car_type_drawable = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.wuliushijie_car_fenlei"));
		car_type_drawable.setBounds(0, 0, drawableSize, drawableSize);
		chooseCarTypeTxtTitle.setCompoundDrawables(car_type_drawable, null, null, null);
		chooseCarTypeTxtTitle.setText("车型分类");
		// An empty text means no category has been picked; goodsInfoComplete and getAttrSetArray
		// both test for it.
		chooseCarTypeTxt.setText("");

		chooseCarTypeLayout.setOnClickListener(new WuliushijiePostGoodsCarTypeListener(this));

		chooseCarLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_car_layout"));
		chooseCarTxtTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_car_title"));
		chooseCarTxt = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_choose_car"));
		chooseCarTxt.setTextSize(currentTxtSize);
		chooseCarTxt.setTextColor(ThemeColors.colorGray);

		chooseCarTxtTitle.setTextSize(currentTxtSize);
		chooseCarTxtTitle.setTextColor(ThemeColors.colorGray);
		Drawable car_type = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.wuliushijie_car_type"));
		car_type.setBounds(0, 0, drawableSize, drawableSize);
		chooseCarTxtTitle.setCompoundDrawables(car_type, null, null, null);
		chooseCarTxtTitle.setText("选择车型");
		chooseCarTxt.setText("");
		chooseCarLayout.setOnClickListener(new WuliushijiePostGoodsCarListener(this));

		chooseTimeLayout.setOnClickListener(new WuliushijiePostGoodsTimeListener(this));

		commentContext = (AyEditText) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_comment_context"));
		commentTitle = (TextView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wuliushijie_step1_comment_title"));
		Drawable comment = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.wuliushijie_common"));
		comment.setBounds(0, 0, drawableSize, drawableSize);
		commentTitle.setCompoundDrawables(comment, null, null, null);

		commentContext.setTextColor(ThemeColors.colorSlateGray);

		commentTitle.setTextSize(currentTxtSize);
		commentTitle.setText("给车主留言:");

		commentContext.setTextSize(currentTxtSize);
		commentContext.setHint("限输入" + commentMaxChars + "个字符");
		// The filter stops typing past 60 characters, so the message attribute never exceeds this
		// length from the keyboard.
		commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(commentMaxChars) });

	}

	/**
	 * The request body comes only from getPostMap at call time, so later form edits do not reach
	 * an upload that is already queued.
	 */
	final void releaseProduct() {
		UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, null, getPostMap());
		uploadFilesAndMapTask.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		uploadFilesAndMapTask.setUploadListener(new WuliushijiePostGoodsUploadListener(this));

		uploadFilesAndMapTask.executeFirst(taskTag);
	}

	/**
	 * Builds a map with the single key "requestData" holding the product JSON as a string. Any
	 * exception inside the outer try is printed and the partly filled JSON is still sent.
	 */
	private Map getPostMap() {
		Map result = new HashMap();
		JSONObject postParams = new JSONObject();
		double defaultLatitude = 0.0;
		double defaultLongitude = 0.0;

		String defaultCity = "北京市";
		String defaultRegion = "北京市";

		try {
			// 取物流的categori
			postParams.put("categoryId", ((AyfoCategorie) SpotLiveEngine.ayfoCloud.categories.get(0)).id);

			String goodsNameTxt = goodsName.getText().toString();
			// A blank goods name is replaced by a generic goods label so the product always has a
			// name.
			if (goodsNameTxt.equals("")) {
				goodsNameTxt = "货物";
			}
			postParams.put("name", goodsNameTxt);

			postParams.put("quantity", 1);

			postParams.put("shortDescription", "小心轻放!");

			// Start date in whole seconds since the epoch.
			postParams.put("startDate", System.currentTimeMillis() / 1000);

			postParams.put("endDate", "");

			postParams.put("brand", "品牌");

			postParams.put("sku", WuliushijieTools.getSku());

			postParams.put("eDelivery", "no");

			double weightNumValue = 0;
			// Blank or non-numeric weight leaves 0.
			try {
				String weight = weightValue.getText().toString();
				weightNumValue = Double.parseDouble(weight);
			} catch (Exception e) {

			}

			// The field takes tonnes and the request sends kilograms, for example 2.5 becomes
			// 2500.0 with unit "kg".
			postParams.put("weight", weightNumValue * 1000);

			postParams.put("unit", "kg");

			// shipping
			postParams.put("shipping", "0");

			// minPrice
			postParams.put("minPrice", "0");

			// maxPrice
			postParams.put("maxPrice", "0");

			String city = defaultCity;
			String province = defaultRegion;
			double lat = defaultLatitude;
			double lon = defaultLongitude;
			// Location fields come from the start address. If reading it throws, city and province
			// fall back to the defaults while lat and lon keep whatever had already been assigned.
			try {
				SuyunSingleAddressInfo firstAddress = addressInfos.get(0);
				lat = firstAddress.latitude;
				lon = firstAddress.longitude;
				province = firstAddress.province;
				city = firstAddress.city;
			} catch (Exception e) {
				city = defaultCity;
				province = defaultRegion;
			}

			// latitude
			postParams.put("latitude", lat);

			// longitude
			postParams.put("longitude", lon);

			postParams.put("fromChinaMap", "no");

			postParams.put("city", city);

			postParams.put("region", province);

			postParams.put("country", "China");

			// Builds one search key for every pair of start and end keywords: 2 start and 3 end
			// keywords give 6 keys, joined by ";" with no trailing separator. If anything here
			// throws, metaKeywords is left out of the request.
			try {
				List<String> stKeys = addressInfos.get(0).getKeyWordItems();
				List<String> endKeys = addressInfos.get(1).getKeyWordItems();
				int stSize = stKeys.size();
				int endSize = endKeys.size();

				List<String> searchKeys = new ArrayList<String>();
				for (int i = 0; i < stSize; i++) {
					String start = stKeys.get(i);
					for (int j = 0; j < endSize; j++) {
						String end = endKeys.get(j);
						searchKeys.add(WuliushijieTools.totalTag + WuliushijieTools.startTag + start + "-"
								+ WuliushijieTools.endTag + end);
					}
				}

				int searchKeysSize = searchKeys.size();
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < searchKeysSize; i++) {
					String str = searchKeys.get(i);
					if (i == searchKeysSize - 1) {
						stringBuffer.append(str);
					} else {
						stringBuffer.append(str + ";");
					}
				}

				postParams.put("metaKeywords", stringBuffer.toString());
			} catch (Exception e) {

			}
			// metaDescription

			postParams.put("metaDescription", "搜索描述");

			// Attribute sets carry the addresses and the other form details, keyed by server-side
			// attribute ids.
			JSONArray attributeSet = getAttrSetArray();
			postParams.put("attrList", attributeSet);

			postParams.put("insuranceName", "保险费");

			// Insurance fee uses goodsValue_ as last parsed by goodsInfoComplete.
			postParams.put("insuranceFee", getRelatedProductsPrice(goodsValue_));

		} catch (Exception e) {
			e.printStackTrace();
		}
		result.put("requestData", postParams.toString());
		return result;
	}

	/**
	 * Emits one JSON object per attribute set held by the engine, in the same order. Only the sets
	 * named STARTPOINT, ENDPOINT and OTHERINFO get filled attr objects; any other set is sent with
	 * an empty attr object.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray result = new JSONArray();
		List<AyfoAttribute> attrSet = SpotLiveEngine.ayfoCloud.attributeSet;
		int size = attrSet.size();
		for (int i = 0; i < size; i++) {
			JSONObject object = new JSONObject();
			AyfoAttribute ayfoAttribute = attrSet.get(i);
			try {
				object.put("updateFirstFound", "no");
				object.put("attrSetId", ayfoAttribute.setid);
				object.put("quantity", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONObject attrs = new JSONObject();
			if (ayfoAttribute.name.equals("STARTPOINT")) {
				// Start uses entry 0 and end uses entry 1 of addressInfos.
				attrs = getAddressAttrsJson(ayfoAttribute, addressInfos.get(0));
			} else if (ayfoAttribute.name.equals("ENDPOINT")) {
				attrs = getAddressAttrsJson(ayfoAttribute, addressInfos.get(1));
			} else if (ayfoAttribute.name.equals("OTHERINFO")) {
				// Each value is keyed by the pool id of its code. A code missing from the pool
				// keeps id 0, so its value is written under key "0", and a later missing code
				// overwrites it there.
				long carType = 0, message = 0, volume = 0, useTime = 0, goodsPrice = 0, mileage = 0;
				List<AyfoAttr> pool = ayfoAttribute.pool;
				int poolSize = pool.size();
				for (int j = 0; j < poolSize; j++) {
					AyfoAttr ayfoAttr = pool.get(j);
					if (ayfoAttr.code.equals("CARTYPE")) {
						carType = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("MESSAGE")) {
						message = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("VOLUME")) {
						volume = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("USETIME")) {
						useTime = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("GOODSVALUE")) {
						goodsPrice = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("MILEAGE")) {
						mileage = ayfoAttr.id;
					}
				}

				try {
					String carTypeStr = chooseCarTypeTxt.getText().toString();
					String carStr = chooseCarTxt.getText().toString();
					String resutChoose = "";
					// Both empty gives "", only one filled gives that one, and both filled gives
					// the vehicle then the category joined by " - ", for example "V - C".
					if (carTypeStr.equals("")) {
						if (carStr.equals("")) {
							resutChoose = "";
						} else {
							resutChoose = carStr;
						}
					} else {
						if (carStr.equals("")) {
							resutChoose = carTypeStr;
						} else {
							resutChoose = carStr + " - " + carTypeStr;
						}
					}
					attrs.put(carType + "", resutChoose);

					String messageTxt = commentContext.getText().toString();
					// A blank message is sent as a fixed "not filled" text instead of an empty
					// string.
					if (messageTxt.equals("")) {
						messageTxt = "未填";
					}
					attrs.put(message + "", messageTxt);

					String tijiStr = tijiValue.getText().toString();

					// A blank volume is sent as "0"; other text is sent exactly as typed, without
					// numeric checks.
					if (tijiStr.equals("")) {
						tijiStr = "0";
					}

					attrs.put(volume + "", tijiStr);

					String useTimeTxt = chooseTimeTxt.getText().toString();
					attrs.put(useTime + "", useTimeTxt);

					// The goods value goes out as raw text, not the parsed goodsValue_.
					attrs.put(goodsPrice + "", goodsValue.getText().toString());

					// The distance is whatever the last successful route calculation stored, for
					// example 2.0 gives "2.0公里"; before any callback it is 0.
					attrs.put(mileage + "", currentDisTance + "公里");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			try {
				object.put("attr", attrs);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			result.put(object);
		}
		return result;
	}

	/**
	 * Same id lookup as for OTHERINFO: the pool maps each address field code to the id under which
	 * the value is stored, and missing codes fall back to key "0".
	 */
	private JSONObject getAddressAttrsJson(AyfoAttribute ayfoAttribute, SuyunSingleAddressInfo addressInfo) {
		JSONObject result = new JSONObject();
		long lat = 0, lon = 0, name = 0, phone = 0, street = 0, street2 = 0, object = 0;
		List<AyfoAttr> attrs = ayfoAttribute.pool;
		int size = attrs.size();
		for (int i = 0; i < size; i++) {
			AyfoAttr ayfoAttr = attrs.get(i);
			if (ayfoAttr.code.equals("LAT")) {
				lat = ayfoAttr.id;
			}
			if (ayfoAttr.code.equals("LON")) {
				lon = ayfoAttr.id;
			}
			if (ayfoAttr.code.equals("NAME")) {
				name = ayfoAttr.id;
			}
			if (ayfoAttr.code.equals("PHONE")) {
				phone = ayfoAttr.id;
			}
			if (ayfoAttr.code.equals("STREET")) {
				street = ayfoAttr.id;
			}
			if (ayfoAttr.code.equals("STREET2")) {
				street2 = ayfoAttr.id;
			}
			if (ayfoAttr.code.equals("OBJECT")) {
				object = ayfoAttr.id;
			}
		}

		try {
			result.put(lat + "", addressInfo.latitude);
			result.put(lon + "", addressInfo.longitude);
			result.put(name + "", addressInfo.lastname);
			result.put(phone + "", addressInfo.phone);
			result.put(street + "", addressInfo.street);
			result.put(street2 + "", addressInfo.street2);
			// The OBJECT entry carries the combined province, city and district text.
			result.put(object + "", addressInfo.getProvinceCityDistrictStr());
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("发布商品", e.getMessage());
		}

		return result;
	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {

	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if (naviPath != null) {
			List<AMapNaviStep> steps = naviPath.getSteps();
			int size = steps.size();
			int length = 0;
			for (int i = 0; i < size; i++) {
				length += steps.get(i).getLength();
			}
			currentDisTance = length / 1000.0;
			currentDisTance = MousekeTools.checkDouble(currentDisTance, 0);
			if (mAMapNavi != null)
				mAMapNavi.stopNavi();
		} else {
			if (mAMapNavi != null)
				mAMapNavi.stopNavi();
		}
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	/**
	 * Starts an asynchronous driving-route calculation over the address list; the distance is
	 * stored later by onCalculateRouteSuccess.
	 */
	private void jisuanDistance(List<SuyunSingleAddressInfo> addressInfos) {
		int size = addressInfos.size();
		// One address gives no route, so no calculation starts and currentDisTance keeps its old
		// value.
		if (size < 2)
			return;
		List<NaviLatLng> middles = new ArrayList<NaviLatLng>();
		List<NaviLatLng> start = new ArrayList<NaviLatLng>();
		List<NaviLatLng> end = new ArrayList<NaviLatLng>();
		if (size >= 2) {
			for (int i = 0; i < size; i++) {
				SuyunSingleAddressInfo info = addressInfos.get(i);
				// Any address without a latitude, such as a blank row not yet edited, cancels the
				// whole calculation.
				if (info.latitude == null) {
					return;// 没有获取到纬度
				}
				// First entry becomes the start, last the end and everything between becomes
				// ordered waypoints; with three entries the middle one is the only waypoint.
				if (i == 0) {
					start.add(new NaviLatLng(info.latitude, info.longitude));
				} else if (i == size - 1) {
					end.add(new NaviLatLng(info.latitude, info.longitude));
				} else {
					middles.add(new NaviLatLng(info.latitude, info.longitude));// 中间路线点
				}
			}
		}
		// The listener is set on every call so route results always come back to this module.
		mAMapNavi = AMapNavi.getInstance(context);
		mAMapNavi.setAMapNaviListener(this);

		// A false result only means the request was refused; a true result does not set the
		// distance until the callback runs.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(start, end, middles, AMapNavi.DrivingDefault);

		if (!isSuccess) {
			MousekeTools.showToast("路线计算失败,检查参数情况", context);
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (operation_choose) {
		case operation_choose_carType:
			chooseCarTypeTxt.setText(currentStr[index]);
			break;
		case operation_choose_car:
			chooseCarTxt.setText(currentStr[index]);
			break;
		default:
			break;
		}
	}

	/**
	 * Option titles for the sheet being shown; null when the parent item has no options for the
	 * requested kind.
	 */
	String currentStr[];

	/**
	 * Starts true and becomes false once a concrete use time comes back through
	 * sendInitImageMessage.
	 */
	boolean userCarSoon = true;

	/**
	 * operation_choose is stored before the options are built, so the later click is routed to the
	 * matching field; with no options no sheet is shown.
	 */
	final void showActionSheet(int operation_choose) {
		this.operation_choose = operation_choose;
		initCurrentStr(operation_choose);
		if (currentStr == null) {
			return;
		}
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	/**
	 * Reads option7 of the transaction's parent item as "categories/vehicles", each part separated
	 * by ";" or full-width "；". For example "A;B/C；D" yields A and B for kind 1 and C and D for
	 * kind 2. The literals 1 and 2 match operation_choose_carType and operation_choose_car.
	 */
	private void initCurrentStr(int operation_choose) {
		// Reset first so a missing parent item or empty part leaves currentStr null instead of the
		// previous options.
		currentStr = null;
		String optionStr = "";
		Item parentItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (parentItem != null) {
			optionStr = parentItem.getOption7();
			String[] split = optionStr.split("/");
			switch (operation_choose) {
			case 1:
				optionStr = split[0];
				break;
			case 2:
				// Without a "/", kind 2 has no options.
				optionStr = split.length > 1 ? split[1] : "";
				break;
			default:
				break;
			}
			optionStr = optionStr.replaceAll("；", ";");
			if (optionStr == null || optionStr.equals("")) {
				return;
			}
			currentStr = optionStr.split(";");
		}

	}

	/**
	 * Kilometres of the last calculated driving route, written only by onCalculateRouteSuccess.
	 */
	double currentDisTance = 0;

	/**
	 * Goods value in ten thousand yuan, written only by goodsInfoComplete on a successful parse.
	 */
	double goodsValue_ = 0.0;

	private AMapNavi mAMapNavi;

	@Override
	public void afterGetUserInfo(String result) {
		currentUserInfo = UserInfo.getUserInfo(result);
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	UserInfo currentUserInfo;

	private static final int operation_add_new = 1;

	/**
	 * Fee equals rate × goods value × 10000, with the rate looked up by member level name in
	 * UserInfo.huiyuanNameValue. Without user info, level name, rate table or table entry, the
	 * rate is 0.001, so 5 (ten thousand yuan) gives 50.0. A table entry of "0.002" gives 100.0 for
	 * the same value; an unparsable entry keeps 0.001.
	 */
	private Double getRelatedProductsPrice(double goodsPrice_) {

		String huiyuanName = "other";
		if (null == currentUserInfo) {
			huiyuanName = "other";
		} else {
			huiyuanName = currentUserInfo.getHuiyuanLevelName();
		}

		if (huiyuanName == null) {
			huiyuanName = "other";
		}
		AyLog.d("保险", "huiyuanName =>" + huiyuanName);

		// Default price, returned on every path that finds no rate for the level.
		Double price = 0.001 * goodsPrice_ * 10000;

		if (null == UserInfo.huiyuanNameValue) {
			AyLog.d("保险", 0.0 + "");
			return price;
		} else {
			if (UserInfo.huiyuanNameValue == null) {
				return price;
			} else {
				String priceStr = (String) UserInfo.huiyuanNameValue.get(huiyuanName);
				if (priceStr == null) {
					return price;
				} else {
					double value = 0.001;
					try {
						value = Double.parseDouble(priceStr);
					} catch (Exception e) {

					}
					price = value * goodsPrice_ * 10000;
					AyLog.d("保险", price + "");
					return price;
				}
			}
		}
	}
}
