/*
 * Builds an order confirmation screen for a multi-stop route that is held in the static
 * orderInfoClass. The route becomes start, way and end points, and the AMap navigation instance
 * computes a driving route from them. When onCalculateRouteSuccess fires, the step lengths are
 * summed into kilometres, each car type is priced and the route is drawn on the map. A price is
 * the car type's base price plus a per-kilometre charge on the distance beyond
 * orderInfoClass.baseDistance, plus a cross-sell product charge for each way point. setAndStart
 * fixes the call order, an ActionSheet sets the payment label, and makeSubmitOptionsJson collects
 * the order summary for submission.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.video.DensityUtil;
import com.dalrator.sdk.ui.module.MerchantsCategoryProductModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SuyunOrderStep2Module extends SpotliveModule implements
		AMapNaviListener, ActionSheet.ActionSheetListener {
	/**
	 * Base text size for this screen, two below the window title size; most views use it or a
	 * small offset from it.
	 */
	int currentTXTSize = DalratorConfSetting.window_title_txtsize - 2;
	ScrollView scrollView;
	LinearLayout mainLayout, layoutInScroll, mapLayout;
	/**
	 * Index into carTypes of the chosen car type; -1 is read as position 0, the preselected entry,
	 * by updateView and makeSubmitOptionsJson.
	 */
	int lastPosition = -1;
	/**
	 * Static and shared across modules; it must be set before setAndStart, because initGoodsBy and
	 * initMainLayout dereference it without a null check. ayRecycle clears it.
	 */
	public static SuyunOrderInfoClass orderInfoClass;
	/**
	 * Route length in kilometres from the last successful route calculation. It stays 0 until
	 * then, so the first prices are computed from a distance of 0.
	 */
	double currentDisTance = 0;
	TextView time, time_state;
	ImageView start_icon, end_icon;
	TextView start_address, start_phone, end_address, end_phone, pay_way,
			payMoney, totalDis, demand;
	TextView pay_title;
	ImageView pay_title_icon;
	TextView totalDisTitle, baseMoneyTitle, baseMoney, moreDisTitle, moreDis,
			tishi;
	FrameLayout baiduMapLayout;
	AyListView allCarListView;
	CarTypeAdapter carTypeAdapter;
	/**
	 * Holds SuyunCarType entries built by initAllCars: position 0 has type 1 with zhuancheProduct,
	 * and position 1 has type 3 with fankongProduct.
	 */
	List carTypes;
	AyButton ok;
	RelativeLayout payLayout;
	MapView mapView;
	SuyunSubmitTask submitTask;
	AddressAdapter addressAdapter;
	private static final String rulesDesc = "专车按当前车型的指定价格收费,返空按70%进行收费，配载和返空车不能保证物流的及时性，请根据需求选择";
	LinearLayout jiedianLayout;
	TextView jiedianMoneyTxt, jiedianShuomingTxt;
	MerchantsProduct zhuancheProduct;
	MerchantsProduct fankongProduct;
	private MerchantsProduct crossByProduct;
	Goods goodsBy;

	/**
	 * Payment choice codes stored in currentPay; payMap holds a label only for payFirst.
	 */
	private static final int payFirst = 0;
	private static final int paySecond = 1;
	private static final int payLast = 2;
	String[] currentStr;

	/**
	 * Builds the ActionSheet button titles; with one entry, sheet index 0 corresponds to payFirst.
	 */
	private void initCurrentStr() {
		List list = new ArrayList();
		list.add("支付宝快捷支付");
		currentStr = (String[]) list.toArray(new String[list.size()]);
	}

	Map payMap;
	Map payWay_state;

	/**
	 * Created once; maps a boxed payment code to the label that onOtherButtonClick shows in
	 * pay_way.
	 */
	private void initPayMap() {
		if (payMap == null) {
			payMap = new HashMap();
			payMap.put(payFirst, "支付宝快捷支付");
		}
	}

	/**
	 * Stays -1 until the user picks from the ActionSheet; chooseAlipay compares it with 0.
	 */
	private int currentPay = -1;

	/**
	 * Requires the module's context to be a FragmentActivity because of the cast. The choice comes
	 * back through onOtherButtonClick and onDismiss, since this module is the listener.
	 */
	final void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * The dialogs and payment label data are prepared here, so they exist before setAndStart and
	 * before any ActionSheet callback.
	 */
	public SuyunOrderStep2Module(android.content.Context context) {
		super(context);
		dialog = new CustomProgressDialog(context, 0);
		ayDialog = new AyDialog(context);
		initCurrentStr();
		initPayMap();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("确认订单");
		// initNavi must run before calculateDriveRoute, because it fills the point lists that the
		// route request reads.
		initNavi();
		calculateDriveRoute();
		// initGoodsBy calls initProducts, which sets zhuancheProduct and fankongProduct;
		// initAllCars inside initMainLayout needs both, so this call must come first.
		initGoodsBy();
		uiHandler = new UpdateUiHandler(new SuyunOrderStep2ModuleAddressUpdateListener(this));
		initMainLayout();
		// Sent only after initMainLayout, so the update listener runs against views that have
		// already been inflated and looked up.
		uiHandler.sendUpdateUiMsg();

	}

	/**
	 * Inputs to calculateDriveRoute. The start and end lists hold at most one point each, and way
	 * points keep route order.
	 */
	private ArrayList mStartPoints = new ArrayList();
	private ArrayList mEndPoints = new ArrayList();
	private ArrayList mWayPoints = new ArrayList();

	/**
	 * Splits the route by position: for a route of 4 entries, entry 0 is the start, entries 1 and
	 * 2 are way points and entry 3 is the end. With fewer than 2 entries, or a null
	 * orderInfoClass, all lists stay empty.
	 */
	private void initNavi() {
		if (orderInfoClass != null) {
			List route = orderInfoClass.getSuyunRoute().getRoute();
			SuyunSingleAddressInfo addressInfo;
			int size = route.size();
			if (size < 2) {
				return;
			}
			for (int i = 0; i < size; i++) {
				addressInfo = (SuyunSingleAddressInfo) route.get(i);
				if (i == 0) {// 起点
					NaviLatLng mStartLatlng = new NaviLatLng(
							addressInfo.latitude, addressInfo.longitude);
					mStartPoints.add(mStartLatlng);
				} else if (i == size - 1) {// 终点
					NaviLatLng mEndLatlng = new NaviLatLng(
							addressInfo.latitude, addressInfo.longitude);
					mEndPoints.add(mEndLatlng);
				} else {// 途经点
					NaviLatLng naviLatLng = new NaviLatLng(
							addressInfo.latitude, addressInfo.longitude);
					mWayPoints.add(naviLatLng);
				}
			}
		}
	}

	/**
	 * Reads the static product from MerchantsCategoryProductModule, which must be non-null.
	 * fankongProduct falls back to that same product when it has no related products.
	 * crossByProduct stays null when there are no cross-sells, and initGoodsBy then adds no
	 * per-stop charge.
	 */
	private void initProducts() {
		zhuancheProduct = MerchantsCategoryProductModule.merchantsProduct;
		List zhuancheRelatedProducts = zhuancheProduct.getRelatedProductSet();
		if (zhuancheRelatedProducts.size() > 0) {
			fankongProduct = (MerchantsProduct) zhuancheRelatedProducts.get(0);
		} else {
			fankongProduct = MerchantsCategoryProductModule.merchantsProduct;
		}

		List crossByProducts = zhuancheProduct.getCrossSellsProductSet();
		if (crossByProducts.size() > 0) {
			crossByProduct = (MerchantsProduct) crossByProducts.get(0);
		}
	}

	/**
	 * Appends two entries, so it is meant to run once per layout. The first entry is preselected,
	 * which matches lastPosition being treated as 0 while it is -1. The type codes 1 and 3 are the
	 * values that getView branches on.
	 */
	private void initAllCars() {
		if (carTypes == null)
			carTypes = new ArrayList();
		SuyunCarType zhuanche = new SuyunCarType(1, zhuancheProduct);
		zhuanche.isChoose = true;
		SuyunCarType fankong = new SuyunCarType(3, fankongProduct);
		carTypes.add(zhuanche);
		carTypes.add(fankong);
	}

	/**
	 * Rows read the outer carTypes and currentDisTance directly. Prices are recomputed on every
	 * getView, so notifyDataSetChanged after a distance change refreshes them.
	 */
	class CarTypeAdapter extends BaseAdapter {
		Context context;
		LinearLayout.LayoutParams selectParams;

		public CarTypeAdapter(Context context) {
			super();
			this.context = context;

			// A single LayoutParams instance is shared by the select icon of every row: a square
			// of drawableSize with half that size as the right margin.
			selectParams = new LinearLayout.LayoutParams(
					SuyunOrderStep1Module.drawableSize,
					SuyunOrderStep1Module.drawableSize);
			selectParams.rightMargin = SuyunOrderStep1Module.drawableSize / 2;
		}

		@Override
		public int getCount() {
			return carTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return carTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated, looked up and styled only when no row is recycled; a recycled
			// row reuses its ViewHolder and only its data is set.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						context,
						ResourceRegistry
								.getResourceId("R.layout.suyun_step2_cartypes_item"),
						null);

				holder.select = (ImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.cartype_select"));
				holder.select.setLayoutParams(selectParams);
				holder.name = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.cartype_name"));
				holder.price = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.cartype_price"));
				holder.desc = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.cartype_desc"));

				holder.name.setTextSize(currentTXTSize);
				holder.price.setTextSize(currentTXTSize);
				holder.desc.setTextSize(currentTXTSize);
				holder.name.setTextColor(ThemeColors.colorSlateGray);
				holder.price.setTextColor(ThemeColors.colorEmerald);
				holder.desc.setTextColor(Color.GRAY);
				holder.select.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.sf_select_red"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SuyunCarType suyunCarType = (SuyunCarType) carTypes.get(position);
			holder.name.setText(suyunCarType.getCarName());
			Double yugu = getYuguPrice(currentDisTance, suyunCarType);
			holder.price.setText("¥" + yugu);
			// Type 1 shows a struck-through reference price of 1.2 times the estimate; for
			// example, an estimate of 100 gives 120 after checkDouble with 0.
			if (suyunCarType.carType == 1) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText("¥"
						+ MousekeTools.checkDouble(yugu * 1.2, 0));
				// setFlags replaces the paint's flags rather than adding to them, so anti-aliasing
				// is passed again along with the strike-through.
				holder.desc.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else if (suyunCarType.carType == 3) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText("7.0折");
			} else {
				holder.desc.setVisibility(View.INVISIBLE);
			}
			if (suyunCarType.isChoose) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView name, price, desc;
		ImageView select;
	}

	/**
	 * MapView needs the host's lifecycle events forwarded to it. The null check covers pauses that
	 * happen before initMainLayout has created the map.
	 */
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (mapView != null)
			mapView.onPause();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (mapView != null)
			mapView.onResume();
	}

	/**
	 * Shows only the first and last route entries; way points are not listed here. The icons are
	 * set even when the route has fewer than 2 entries and the method returns early.
	 */
	final void updateAddressUi() {
		start_icon.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.suyun_icon_start"));
		end_icon.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.suyun_icon_end"));
		List route = orderInfoClass.getSuyunRoute().getRoute();
		int size = route.size();
		if (size < 2) {
			return;
		}
		SuyunSingleAddressInfo addressInfo_start = (SuyunSingleAddressInfo) route
				.get(0);
		SuyunSingleAddressInfo addressInfo_end = (SuyunSingleAddressInfo) route
				.get(size - 1);
		start_address.setText(addressInfo_start.street);
		start_phone.setText(addressInfo_start.phone);

		end_address.setText(addressInfo_end.street);
		end_phone.setText(addressInfo_end.phone);
		time_state.setText(orderInfoClass.isUseCarSoon ? "立即" : "预约");
	}

	/**
	 * Must run after mainLayout is inflated. Both icons share one square LayoutParams of
	 * drawableSize.
	 */
	private void initAddressLayout() {
		LinearLayout.LayoutParams addressIconParams = new LinearLayout.LayoutParams(
				SuyunOrderStep1Module.drawableSize,
				SuyunOrderStep1Module.drawableSize);
		start_icon = (ImageView) findViewById(
				mainLayout,
				ResourceRegistry
						.getResourceId("R.id.suyun_order_step2_start_icon"));
		end_icon = (ImageView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_step2_end_icon"));
		start_icon.setLayoutParams(addressIconParams);
		end_icon.setLayoutParams(addressIconParams);

		start_address = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_step2_start_address"));
		start_phone = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_step2_start_phone"));
		end_address = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_step2_end_address"));
		end_phone = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_step2_end_phone"));
		time_state = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_step2_time_state"));

		start_address.setTextSize(currentTXTSize);
		start_phone.setTextSize(currentTXTSize);
		time_state.setTextSize(currentTXTSize - 2);
		end_address.setTextSize(currentTXTSize);
		end_phone.setTextSize(currentTXTSize);

		start_address.setTextColor(ThemeColors.colorSlateGray);
		start_phone.setTextColor(ThemeColors.colorSlateGray);
		end_address.setTextColor(ThemeColors.colorSlateGray);
		end_phone.setTextColor(ThemeColors.colorSlateGray);
		time_state.setTextColor(Color.GRAY);
	}

	/**
	 * Only looks up and styles the views here; updateView decides whether jiedianLayout is
	 * visible.
	 */
	private void initTujingdianMoneyUi() {
		jiedianLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_jiedian_layout"));
		jiedianMoneyTxt = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_jiedian_money"));
		jiedianShuomingTxt = (TextView) findViewById(mainLayout,
				ResourceRegistry
						.getResourceId("R.id.suyun_order_sure_jiedian_shuoming"));
		jiedianMoneyTxt.setTextSize(currentTXTSize);
		jiedianShuomingTxt.setTextSize(currentTXTSize);
		jiedianMoneyTxt.setTextColor(ThemeColors.colorSlateGray);
		jiedianShuomingTxt.setTextColor(Color.GRAY);
		jiedianShuomingTxt.setText("(未包含搬运,停车,路桥等杂费)");
	}

	/**
	 * carNum is the number of way points: a route of 4 entries gives 2. goodsBy then has quantity
	 * 2, and jiedianMoney is its subtotal. With only start and end, carNum is 0, goodsBy stays
	 * null and jiedianMoney stays 0.
	 */
	private void initGoodsBy() {
		initProducts();
		int carNum = orderInfoClass.getSuyunRoute().getRoute().size() - 2;
		if (crossByProduct != null && carNum > 0) {
			goodsBy = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
					crossByProduct, null);
			goodsBy.setGoodsNum(carNum);
			jiedianMoney = goodsBy.getSubTotal();
		}
	}

	/**
	 * Inflates the screen into the base module's currentLayout and wires each section to it. The
	 * map frame is half the screen height.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.suyun_order_makesure"), null);
		currentLayout.addView(mainLayout, params);

		initTujingdianMoneyUi();
		initAddressLayout();
		scrollView = (ScrollView) findViewById(
				mainLayout,
				ResourceRegistry.getResourceId("R.id.suyun_order_sure_scroll"));
		layoutInScroll = (LinearLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_main"));
		baiduMapLayout = (FrameLayout) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.map_content"));
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight() / 2;
		LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenHeight);
		baiduMapLayout.setLayoutParams(mapLayoutParams);
		mapLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.gaode_2dmap"), null);
		baiduMapLayout.addView(mapLayout);
		mapView = (MapView) mapLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.gaode2dmap"));
		// MapView.onCreate must run before getMap and before the overlay is built on that map.
		mapView.onCreate(getSavedInstanceState());
		aMap = mapView.getMap();
		mRouteOverLay = new RouteOverLay(aMap, null);
		aMap.setOnMapTouchListener(new SuyunOrderStep2ModuleMapTouchListener(this));

		time = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_time"));
		allCarListView = (AyListView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_allcar"));
		// carTypes must be filled before the adapter is attached, because getCount reads its size.
		initAllCars();
		carTypeAdapter = new CarTypeAdapter(context);
		allCarListView.setAdapter(carTypeAdapter);
		allCarListView.setOnItemClickListener(new SuyunOrderStep2ModuleCarTypeClickListener(this));

		payLayout = (RelativeLayout) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_choose_pay_layout"));
		pay_title = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_choose_pay_title"));
		pay_title_icon = (ImageView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_choose_pay_title_icon"));
		pay_way = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_choose_pay"));
		payMoney = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_choose_pay_money"));
		demand = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_demand"));
		// getDemand must not return null, since equals is called on it; an empty string hides the
		// line.
		String demandStr = orderInfoClass.getDemand();
		if (!demandStr.equals("")) {
			demand.setText("特殊需求 : " + demandStr);
			demand.setVisibility(View.VISIBLE);
		} else {
			demand.setVisibility(View.GONE);
		}

		ok = (AyButton) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_ok"));
		ok.setBackGroundResource(ResourceRegistry
				.getResourceId("R.drawable.bg_aybutton_green"),
				ResourceRegistry
						.getResourceId("R.drawable.lable_unseclect"), 0xff000000,
				ThemeColors.colorWhite);
		ok.setText("立即下单");
		ok.setOnClickListener(new SuyunOrderStep2ModuleSubmitClickListener(this));

		totalDisTitle = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_total_dis_title"));
		totalDis = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_total_dis"));
		baseMoneyTitle = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_base_money_title"));
		baseMoney = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_base_money"));
		moreDisTitle = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_more_dis_title"));
		moreDis = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_more_dis"));
		tishi = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.suyun_order_sure_tishi"));
		totalDisTitle.setText("总里程数");
		// Placeholder values; onCalculateRouteSuccess and updateView replace the distance and the
		// base price with values for the chosen car type.
		totalDis.setText(0 + "公里");

		baseMoneyTitle.setText("起步价");
		baseMoney.setText("¥" + orderInfoClass.baseMoney);

		moreDisTitle.setText("超里程费");
		moreDis.setText("¥" + orderInfoClass.morePrice);

		totalDisTitle.setTextSize(currentTXTSize - 1);
		totalDis.setTextSize(currentTXTSize - 1);

		baseMoneyTitle.setTextSize(currentTXTSize - 1);
		baseMoney.setTextSize(currentTXTSize - 1);

		moreDisTitle.setTextSize(currentTXTSize - 1);
		moreDis.setTextSize(currentTXTSize - 1);
		tishi.setTextSize(currentTXTSize - 3);
		demand.setTextSize(currentTXTSize - 1);

		time.setTextSize(currentTXTSize);
		pay_title.setTextSize(currentTXTSize);
		pay_way.setTextSize(currentTXTSize);
		ok.setTextSize(currentTXTSize);

		tishi.setTextColor(ThemeColors.colorSlateGray);
		totalDisTitle.setTextColor(ThemeColors.colorEmerald);
		totalDis.setTextColor(ThemeColors.colorEmerald);

		baseMoneyTitle.setTextColor(ThemeColors.colorEmerald);
		baseMoney.setTextColor(ThemeColors.colorEmerald);

		moreDisTitle.setTextColor(ThemeColors.colorEmerald);
		moreDis.setTextColor(ThemeColors.colorEmerald);

		demand.setTextColor(ThemeColors.colorGray);
		time.setTextColor(ThemeColors.colorGray);
		pay_title.setTextColor(ThemeColors.colorGray);
		pay_way.setTextColor(ThemeColors.colorEmerald);
		payMoney.setTextColor(ThemeColors.colorBrick);

		// Shows an estimate of 0 until the route distance is known.
		setTextForTextView(0, orderInfoClass.getCarName(), payMoney);
		payLayout.setOnClickListener(new SuyunOrderStep2ModulePayWayListener(this));
		payMoney.setOnClickListener(new SuyunOrderStep2ModuleOrderDetailsListener(this));
		Drawable timeIcon = getResources().getDrawable(
				ResourceRegistry.getResourceId("R.drawable.suyun_time"));
		timeIcon.setBounds(0, 0, SuyunOrderStep1Module.drawableSize,
				SuyunOrderStep1Module.drawableSize);
		time.setCompoundDrawables(timeIcon, null, null, null);
		time.setText(orderInfoClass.getChooseTime());

		RelativeLayout.LayoutParams pay_title_icon_params = new RelativeLayout.LayoutParams(
				SuyunOrderStep1Module.drawableSize,
				SuyunOrderStep1Module.drawableSize);
		pay_title_icon_params.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		// Adds an 8dp margin on each side of the square payment icon.
		pay_title_icon_params.rightMargin = pay_title_icon_params.leftMargin = DensityUtil
				.dip2px(context, 8);
		pay_title_icon.setLayoutParams(pay_title_icon_params);
		pay_title_icon.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.suyun_icon_rmb"));
		pay_title.setText("请选择支付方式");
	}

	/**
	 * Returns true once pay_way has non-empty text, which happens when onOtherButtonClick sets a
	 * label.
	 */
	final boolean checkPayWay() {
		String payway = pay_way.getText().toString();
		AyLog.d("CheckPay", payway);
		return payway != null && !"".equals(payway);
	}

	/**
	 * Each route entry becomes a role label, the street, street2 when it is non-empty, the
	 * lastname and the phone in parentheses. Entries are joined by <br/>, with none after the
	 * last. With a null orderInfoClass the route text is empty.
	 */
	final JSONObject makeSubmitOptionsJson() {
		StringBuffer buffer = new StringBuffer();
		if (orderInfoClass != null) {
			List route = orderInfoClass.getSuyunRoute().getRoute();
			int size = route.size();
			if (size > 0) {
				SuyunSingleAddressInfo addressInfo;
				for (int i = 0; i < size; i++) {
					addressInfo = (SuyunSingleAddressInfo) route.get(i);
					if (i == 0) {// 起点
						buffer.append("取货点:");
					} else if (i == size - 1) {// 终点
						buffer.append("卸货点:");
					} else {// 途经点
						buffer.append("途经点:");
					}
					buffer.append(addressInfo.street);
					if (addressInfo.street2 != null
							&& !addressInfo.street2.equals("")) {
						buffer.append(" - " + addressInfo.street2);
					}
					buffer.append(" - " + addressInfo.lastname);
					buffer.append("(" + addressInfo.phone + ")");
					if (i != size - 1) {
						buffer.append("<br/>");
					}
				}
			}
		}

		JSONObject jsonObject = null;
		// Any exception stops filling the object; keys already put remain, and the partly filled
		// object is returned.
		try {
			jsonObject = new JSONObject();
			jsonObject.put("运货路线", buffer.toString());
			jsonObject.put("支付方式", pay_way.getText().toString());
			jsonObject.put("留言内容", orderInfoClass.getCommon());
			SuyunCarType chosenCarType = (SuyunCarType) carTypes
					.get(lastPosition != -1 ? lastPosition : 0);
			// The total is the estimate for the chosen car type plus jiedianMoney; for example, 80
			// plus 20 gives 100.0. moreMoney is the value from the last updateView.
			jsonObject.put("总金额", "¥"
					+ (getYuguPrice(currentDisTance, chosenCarType) + jiedianMoney));
			jsonObject.put("超里程费", "¥" + moreMoney);
			if (jiedianMoney > 0) {
				jsonObject.put("节点费", "¥" + jiedianMoney);
			}
			jsonObject.put("起步价", "¥" + orderInfoClass.baseMoney);
			jsonObject.put("用车时间", orderInfoClass.getChooseTime());
			jsonObject.put("总里程", currentDisTance + "公里");
			jsonObject.put("汽车类型", orderInfoClass.getCarName());
			jsonObject.put("特殊需求", orderInfoClass.getDemand());
			// Position 1 is the second entry from initAllCars; any other position, including -1,
			// is reported as the first service label.
			jsonObject.put("服务方式", lastPosition == 1 ? "返空"
					: "专车");
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * Pops two entries from ActivityStack and stores the order number in OrderAllocationModule's
	 * static field before the next UI is displayed.
	 */
	final void showOrderAllocation(String orderNumber) {
		ActivityStack.removeLast();
		ActivityStack.removeLast();
		OrderAllocationModule.lastOrderNumber = orderNumber;
		MousekeTools.displayNextUi(null, null, 100060, "", null,
				SpotLiveEngine.userInfo, context);
	}

	/**
	 * Styles four ranges of one string. For an estimate of 35.5 and a car name X, the text is one
	 * prefix character, then the currency sign, then 35.5, then X. Index 0 is gray at normal size,
	 * index 1 is brick at double size, indices 2 to 5 (numLength 4) are brick at triple size, and
	 * the name is brick at normal size. AbsoluteSizeSpan here is in pixels.
	 */
	public static void setTextForTextView(double yugu, String carName,
			TextView textView) {
		// Cleared first because the styled text is added with append.
		textView.setText("");
		yugu = MousekeTools.checkDouble(yugu, 1);
		String yuguStr = yugu + "";
		int numLength = yuguStr.length();
		String result = "约¥" + yuguStr + carName;
		String moneyTag = "¥";
		int tagLength = moneyTag.length();
		int resultLength = result.length();

		int normal_txt_size = (DalratorConfSetting.window_title_txtsize - 3) * 2;
		SpannableString spannableString = new SpannableString(result);
		spannableString.setSpan(new AbsoluteSizeSpan(normal_txt_size), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString
				.setSpan(new AbsoluteSizeSpan(normal_txt_size * 2), 1,
						tagLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(ThemeColors.colorBrick), 1,
				tagLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString
				.setSpan(new AbsoluteSizeSpan(normal_txt_size * 3),
						tagLength + 1, numLength + 1 + tagLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new ForegroundColorSpan(ThemeColors.colorBrick), tagLength + 1,
				numLength + 1 + tagLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(normal_txt_size), numLength
				+ 1 + tagLength, resultLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(ThemeColors.colorBrick),
				numLength + 1 + tagLength, resultLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(spannableString);
	}

	/**
	 * Besides clearing the shared orderInfoClass, this stops navigation and detaches the listener
	 * from the instance obtained through getInstance, so it no longer calls back into this module.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		orderInfoClass = null;
		if (mapView != null)
			mapView.onDestroy();
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
			mAMapNavi.removeAMapNaviListener(this);
		}
	}

	private RouteOverLay mRouteOverLay;
	AMap aMap;

	private AMapNavi mAMapNavi;

	/**
	 * The listener is registered before the request, so the route result reaches
	 * onCalculateRouteSuccess or onCalculateRouteFailure. A false return only shows a toast.
	 */
	private void calculateDriveRoute() {
		mAMapNavi = AMapNavi.getInstance(context);
		mAMapNavi.setAMapNaviListener(this);
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, mWayPoints, AMapNavi.DrivingDefault);
		if (!isSuccess) {
			MousekeTools.showToast("路线计算失败,检查参数情况", context);
		}
	}

	double yuguTotal;

	String orderNumber = "";
	/**
	 * Dismissed in onCalculateRouteSuccess if it is showing.
	 */
	CustomProgressDialog dialog;
	AyDialog ayDialog;
	UpdateUiHandler uiHandler;

	/**
	 * Prices the chosen car type for the given distance and updates the base price, the
	 * extra-distance charge, the styled estimate and the jiedian total line. That line is visible
	 * only when goodsBy has a positive quantity. moreMoney is stored here for
	 * makeSubmitOptionsJson.
	 */
	final void updateView(double currentDisTance) {
		SuyunCarType suyunCarType;
		if (lastPosition != -1) {
			suyunCarType = (SuyunCarType) carTypes.get(lastPosition);
		} else {
			suyunCarType = (SuyunCarType) carTypes.get(0);
		}
		double yugu = getYuguPrice(currentDisTance, suyunCarType);
		baseMoney.setText("¥" + suyunCarType.getBasePrice());
		moreMoney = getMorePrice(currentDisTance, suyunCarType);
		moreDis.setText("¥" + moreMoney);
		setTextForTextView(yugu, orderInfoClass.getCarName(), payMoney);
		if (goodsBy != null && goodsBy.getGoodsNum() > 0) {
			jiedianLayout.setVisibility(View.VISIBLE);
			String totalString = "预计总费用" + (yugu + jiedianMoney) + "元(节点费用"
					+ jiedianMoney + "元)";
			jiedianMoneyTxt.setText(totalString);
		} else {
			jiedianLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * For a distance of 12.3 with baseDistance 5 and a morePrice of 2, the extra distance is 7.3
	 * and the charge is 14.6. A distance under baseDistance is clamped to 0. getYuguPrice repeats
	 * this step, so the two must be kept in line.
	 */
	private double getMorePrice(double currentDisTance,
			SuyunCarType suyunCarType) {
		double moreDis = MousekeTools.checkDouble(currentDisTance
				- orderInfoClass.baseDistance, 1);
		moreDis = moreDis < 0 ? 0 : moreDis;
		double morePrice = suyunCarType.getMorePrice();
		double morePriceResult = MousekeTools.checkDouble(moreDis * morePrice,
				1);
		return morePriceResult;

	}

	/**
	 * Adds the car type's base price to the extra-distance charge; with a base of 30 and the
	 * numbers from getMorePrice, the estimate is 44.6.
	 */
	private double getYuguPrice(double currentDisTance,
			SuyunCarType suyunCarType) {
		double moreDis = MousekeTools.checkDouble(currentDisTance
				- orderInfoClass.baseDistance, 1);
		moreDis = moreDis < 0 ? 0 : moreDis;
		double morePrice = suyunCarType.getMorePrice();
		double morePriceResult = MousekeTools.checkDouble(moreDis * morePrice,
				1);
		double yugu = morePriceResult + suyunCarType.getBasePrice();
		return yugu;
	}

	/**
	 * The navigation callbacks left empty here are required by AMapNaviListener; this screen only
	 * uses route calculation.
	 */
	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	/**
	 * A failed calculation changes nothing, so currentDisTance and the shown distance remain 0.
	 */
	@Override
	public void onCalculateRouteFailure(int arg0) {

	}

	/**
	 * Extra-distance charge from the last updateView call, reported in the submit JSON.
	 */
	private double moreMoney = 0;

	/**
	 * Sums the step lengths in metres and divides by 1000: steps of 1200, 3400 and 800 give 5400,
	 * then 5.4, which goes through checkDouble with 0. A null path leaves everything unchanged.
	 */
	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if (naviPath == null) {
			return;
		}
		List steps = naviPath.getSteps();
		int stepLength = steps.size();
		int totalLength = 0;
		for (int i = 0; i < stepLength; i++) {
			totalLength += ((AMapNaviStep) steps.get(i)).getLength();
		}
		Double disTance = MousekeTools.checkDouble(totalLength / 1000.0, 0);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		currentDisTance = disTance;
		totalDis.setText(currentDisTance + "公里");
		updateView(currentDisTance);
		// Refreshes the list so every car type row shows its price for the new distance.
		carTypeAdapter.notifyDataSetChanged();
		// 显示路径
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
		mRouteOverLay.zoomToSpan();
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
	public void onArriveDestination() {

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
	 * Stays 0 unless initGoodsBy found a cross-sell product and at least one way point.
	 */
	private double jiedianMoney = 0;

	/**
	 * Cancelling changes nothing, so currentPay and pay_way keep their previous values.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Maps the sheet index to a payment code; an index above 2 keeps the previous code. The label
	 * for currentPay is then read from payMap and shown in pay_way, which checkPayWay and
	 * makeSubmitOptionsJson read.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			currentPay = payFirst;
			break;
		case 1:
			currentPay = paySecond;
			break;
		case 2:
			currentPay = payLast;
			break;

		default:
			break;
		}
		pay_way.setText((CharSequence) payMap.get(currentPay));
	}

	/**
	 * True only when currentPay is payFirst; it is false while no choice has been made.
	 */
	final boolean chooseAlipay() {
		return currentPay == 0;// 点中支付宝支付
	}

}
