/*
 * Shows the details of one order held in the static orderClass, and lets the user call or navigate
 * to the installing merchant, confirm receipt or installation, or start payment. setAndStart
 * inflates the layout and sends an order-state request. The response overwrites
 * orderClass.paymentStatus and asks uiHandler to run updateMainUi, which fills every view from
 * orderClass. The label on the done button and the action it takes both come from serviceStatus,
 * shippingStatus and paymentStatus, checked in the same order in both places. orderClass must be
 * set before setAndStart runs, and initMainLayout must find the views before updateMainUi writes
 * to them.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Module page for one subsidy order; all of its data comes from the static orderClass rather than
 * from constructor arguments.
 */
public class SubsidyOrderDetails extends SpotliveModule{
	
	/**
	 * Created once in initMainLayout and reused for every "call merchant" confirmation, so each
	 * click replaces the dialog's text and listener.
	 */
	AyDialog ayDialog;
	/** 当前字体大小状态 */
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	/** 标志图片布局参数 */
	private LinearLayout.LayoutParams iconParams;
	
    LinearLayout mainLayout;

	AyListView goodsListView;
	
	/**
	 * Rebuilt on every updateMainUi call, so the list always reflects orderClass.products at the
	 * time of the last state response.
	 */
	private GoodsListAdapter goodsListAdapter;
	
	/**
	 * Container for the merchant rows; hidden when the order has no merchants.
	 */
	LinearLayout installStoreLayout;
	
	private ImageView orderIcon;
	private ImageView storeIcon;
	private TextView stateTitle;
	private TextView state;
	private TextView moneyTitle;
	private TextView money;
	private TextView timeTitle;
	private TextView time;
	private TextView storeTitle;
	private TextView storeName;
	private TextView storeTelTitle;
	private TextView storeTel;
	private TextView storeAddressTitle;
	private TextView storeAddress;
	private TextView installMoneyTitle;
	private TextView installMoney;
	private TextView totalMoneyTitle;
	private TextView totalMoney;
	private TextView payWay;
	private TextView callStore;
	private TextView naviStore;
	private TextView fapiao;
	private TextView orderNumberTitle;
	private TextView orderNumber;
	private AyButton done;
	
    /**
     * Fetches the current payment status for orderClass.orderSerialNumber; its success callback
     * drives the first fill of the views.
     */
    private SubsidyGetOrderStateTask getOrderStateTask;
    
    /**
     * Calls updateMainUi through its listener when sendUpdateUiMsg is posted; it is created in
     * setAndStart before the request is sent.
     */
    UpdateUiHandler uiHandler;
    
	/**
	 * Static and shared by every instance; the caller must assign it before setAndStart. Click
	 * listeners read it when clicked, not when attached, so they see whatever order is current at
	 * that moment.
	 */
	public static OrderResponseItem orderClass;

    /**
     * Sizes the two header icons as squares of a fraction of the screen width, with a margin of
     * one tenth of that size. For a 1080-pixel screen, integer division gives 1080/11 = 98 pixels
     * per side and a 98/10 = 9 pixel margin.
     */
    public SubsidyOrderDetails(Context context) {
        super(context);
        
		int windowWidth = SpotliveTabBarRootActivity.getScreenWidth();
		
		iconParams = new android.widget.LinearLayout.LayoutParams(windowWidth/11, windowWidth/11);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		int margin = windowWidth/11/10;
		iconParams.setMargins(margin, margin, margin, margin);
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        setTitle("订单详情"); // 设置本模块的标题
        if(null == orderClass) {
        	return;
        }
        uiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateMainUi();
			}
		});
        
        initMainLayout();
        postOrderStateRequest();
    }
    
    /**
     * Hides the whole page until a response arrives, so the user never sees views that
     * updateMainUi has not filled yet.
     */
    private void postOrderStateRequest() {
    	currentLayout.setVisibility(View.GONE);
    	getOrderStateTask = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
    	getOrderStateTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {
			@Override
			public void onSuccess(String response) {
				// This default is used when the response has no paymentStatus key or fails to
				// parse. For example, a response of "{}" leaves 200, and initDoneFunction then
				// shows the 去付款 button.
				int paymentStatus = 200;
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.has("paymentStatus")) {
						paymentStatus = obj.getInt("paymentStatus");
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				
				// Overwrites the cached status on the shared orderClass, so later clicks on the
				// done button use the server's value.
				orderClass.paymentStatus = paymentStatus;
				
				uiHandler.sendUpdateUiMsg();
				// The layout becomes visible again only on success; on failure it stays hidden and
				// the no-data message is shown instead.
				currentLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFailed() {
				showNodataLayout();
				setNodataDesc("订单详情获取失败");
			}
		});
    	getOrderStateTask.execute();
    }
    
    /**
     * Copies orderClass into the views; the layout and product list are rebuilt on each call. When
     * merchants is present, only the first address supplies the address and phone text.
     */
    final void updateMainUi() {
		if(null == orderClass.merchants) {
    		installStoreLayout.setVisibility(View.GONE);
    	}else {
    		storeIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.order_details_address"));
    		installStoreLayout.setVisibility(View.VISIBLE);
    		storeName.setText(orderClass.merchants.getName());
    		List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
    		// With a null or empty address list, the address and phone views keep their layout
    		// text.
    		if(addressesList != null && 0 < addressesList.size()) {
    			String streetAddress = addressesList.get(0).streetAddress;
				String contactTelephone = addressesList.get(0).contactTelephone;
    			storeAddress.setText(streetAddress);
    			storeTel.setText(contactTelephone);
    		}
    		installMoney.setText("¥0");
    	}
    	orderIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.order_details_icon"));
    	stateTitle.setText("订单状态:");
		moneyTitle.setText("订单金额:");
    	// The order amount and the total both show totalDue, so the two lines always match.
    	money.setText("¥" + orderClass.totalDue);
    	timeTitle.setText("下单时间:");
    	time.setText(ShopOrder.getStrTime(orderClass.orderDate));
    	storeTitle.setText("安装商家:");
		storeAddressTitle.setText("商家地址:");
		storeTelTitle.setText("商家电话:");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");
		// Runs in both branches, so the shipping fee written below replaces the "¥0" set in the
		// merchant branch.
		installMoneyTitle.setText("运费:");
		installMoney.setText("¥" + orderClass.shipping);
		totalMoneyTitle.setText("总计:");
		totalMoney.setText("¥" + orderClass.totalDue);
		payWay.setText("支付方式:支付宝");
		fapiao.setText("发票信息:不要发票");
		orderNumberTitle.setText("订单编号:");
		orderNumber.setText(orderClass.invoiceNumber);
    	// orderClass.products is handed to the adapter as is; the adapter reads it by position and
    	// casts each element to ResponseProduct.
    	goodsListAdapter = new GoodsListAdapter(orderClass.products);
    	goodsListView.setAdapter(goodsListAdapter);
    	initDoneFunction(orderClass);
	}
    
    /**
     * Picks the state label and the button label in a fixed order: serviceStatus 30 first, then
     * shippingStatus 15, then paymentStatus. For example, serviceStatus 30 with shippingStatus 15
     * shows 已完成 and hides the button. In the last branch, a payStatus other than 200 or 220 leaves
     * the button visible with its earlier text unchanged. The done click handler follows the same
     * order, so the label and the action stay in step.
     */
    private void initDoneFunction(final OrderResponseItem order) {
    	int payStatus = order.paymentStatus;
    	int serviceStatus = order.serviceStatus;
    	int shippingStatus = order.shippingStatus;
    	Merchants merchants = order.merchants;
    	
    	if(serviceStatus == 30) {
    		done.setVisibility(View.GONE);
    		state.setText("已完成");
    	}else if(shippingStatus == 15) {
    		done.setVisibility(View.VISIBLE);
    		// With shippingStatus 15, orders without merchants are confirmed as received, and
    		// orders with merchants are confirmed as installed.
    		if(null == merchants) {
    			done.setText("收货完成");
    			state.setText("已配送");
    		}else {
    			state.setText("未安装");
    			done.setText("安装完成");
    		}
    	}else {
    		done.setVisibility(View.VISIBLE);
    		if(payStatus == 200) {
    			done.setText("去付款");
    			state.setText("待付款");
    		}else if(payStatus == 220) {
    			done.setText("等待配送");
    			state.setText("已付款");
    		}
    	}
    }
    
    /**
     * Inflates the layout into currentLayout, looks up each view by resource id and applies size
     * and color. It also attaches the three click listeners. It must run before updateMainUi,
     * which assumes all of these fields are set.
     */
    private void initMainLayout() {
    	mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.subsidy_order_details"), null);
    	currentLayout.addView(mainLayout, params);
    	
    	orderIcon = (ImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_icon"));
    	storeIcon = (ImageView)findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_address_icon"));
    	// Both icons share one LayoutParams instance, so any change to iconParams affects both.
    	orderIcon.setLayoutParams(iconParams);
    	storeIcon.setLayoutParams(iconParams);
    	installStoreLayout = (LinearLayout)findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_storelayout"));
    	stateTitle = (TextView)findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_state_title"));
    	stateTitle.setTextSize(currentTxtSize);
    	stateTitle.setTextColor(ThemeColors.colorSlateGray);

    	state = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_state"));
    	state.setTextSize(currentTxtSize);
    	state.setTextColor(ThemeColors.colorSlateGray);
    	
    	moneyTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_money_title"));
    	moneyTitle.setTextSize(currentTxtSize);
    	moneyTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	money = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_money"));
    	money.setTextSize(currentTxtSize);
    	money.setTextColor(ThemeColors.colorSlateGray);
    	
    	timeTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_time_title"));
    	timeTitle.setTextSize(currentTxtSize);
    	timeTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	time = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_time"));
    	time.setTextSize(currentTxtSize);
    	time.setTextColor(ThemeColors.colorSlateGray);
    	
    	storeTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_name_title"));
    	storeTitle.setTextSize(currentTxtSize);
    	storeTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	storeName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_name"));
    	storeName.setTextSize(currentTxtSize);
    	storeName.setTextColor(ThemeColors.colorSlateGray);
    	
    	storeTelTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_phone_title"));
    	storeTelTitle.setTextSize(currentTxtSize);
    	storeTelTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	storeTel = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_phone"));
    	storeTel.setTextSize(currentTxtSize);
    	storeTel.setTextColor(ThemeColors.colorSlateGray);
    	
    	storeAddressTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_address_title"));
    	storeAddressTitle.setTextSize(currentTxtSize);
    	storeAddressTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	storeAddress = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_address"));
    	storeAddress.setTextSize(currentTxtSize);
    	storeAddress.setTextColor(ThemeColors.colorSlateGray);
    	
    	callStore = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_lianxi"));
    	callStore.setTextSize(currentTxtSize + 1);
    	callStore.setTextColor(ThemeColors.colorBlue);
    	ayDialog = new AyDialog(context);
    	callStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick.clickAble gates repeated taps; a tap it rejects does nothing.
				if (AvoidDoubleClick.clickAble()) {
					final List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
					// Without an address there is no phone number to dial, so the click ends with
					// no dialog.
					if (addressesList == null || addressesList.size() == 0) {
						return;
					}
					ayDialog.show("温馨提示", "您确定拨打"
							+ addressesList.get(0).contactTelephone + "吗?");
					// The number is dialled only from afterClick, so nothing is called unless the
					// user confirms the dialog; the same first address supplies the displayed and
					// dialled number.
					ayDialog.setListener(new AyDialog.AyDialogListener() {

						@Override
						public void afterClick() {
							DalratorConfSetting.call(addressesList.get(0).contactTelephone, context);
						}
					});
				}
			}
		});
    	
    	naviStore = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_map"));
    	naviStore.setTextSize(currentTxtSize + 1);
    	naviStore.setTextColor(ThemeColors.colorBlue);
    	naviStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
					if(addressesList == null || addressesList.size() == 0) {
						return;
					}
					GpsLocation mCurrentLocation = SpotLiveEngine.instance
								.readLastKnownLocation();
					Double.parseDouble(mCurrentLocation
								.getLatitude());
					Double.parseDouble(mCurrentLocation
								.getLongitude());
					
					// The destination is the first address's latitude and longitude strings,
					// parsed to double; a non-numeric string throws NumberFormatException inside
					// the click handler.
					MapNaviTools.startNavi(context, Double.parseDouble(addressesList.get(0).latitude),
							Double.parseDouble(addressesList.get(0).longitude));
				}
			}
    	});
    	
    	installMoneyTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_install_money_title"));
    	installMoneyTitle.setTextSize(currentTxtSize);
    	installMoneyTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	installMoney = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_install_money"));
    	installMoney.setTextSize(currentTxtSize);
    	installMoney.setTextColor(ThemeColors.colorSlateGray);
    	
    	totalMoneyTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_total_money_title"));
    	totalMoneyTitle.setTextSize(currentTxtSize);
    	totalMoneyTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	totalMoney = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_total_money"));
    	totalMoney.setTextSize(currentTxtSize);
    	// The total is the only amount drawn in colorBrick, so it stands out from the slate-gray
    	// rows.
    	totalMoney.setTextColor(ThemeColors.colorBrick);
    	
    	payWay = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_pay_way"));
    	payWay.setTextSize(currentTxtSize);
    	payWay.setTextColor(ThemeColors.colorSlateGray);
    	
    	fapiao = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_fapiao"));
    	fapiao.setTextSize(currentTxtSize);
    	fapiao.setTextColor(ThemeColors.colorSlateGray);
    	
    	orderNumber = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_ordernumber"));
    	// The order number is one size smaller than the other rows.
    	orderNumber.setTextSize(currentTxtSize - 1);
    	orderNumber.setTextColor(ThemeColors.colorSlateGray);
    	
    	orderNumberTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_ordernumber_title"));
    	orderNumberTitle.setTextSize(currentTxtSize);
    	orderNumberTitle.setTextColor(ThemeColors.colorSlateGray);
    	
    	goodsListView = (AyListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_goodslist"));
    	done = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.subsidy_order_details_ok"));
    	// Two drawables and two text colors, all passed together to AyButton.
    	done.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.lable_unseclect"), ResourceRegistry.getResourceId("R.drawable.lable_seclect"), ThemeColors.colorWhite, ThemeColors.colorBlue);
    	done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the statuses again at click time, because the state response may have
				// changed paymentStatus since the listener was attached.
				int payStatus = orderClass.paymentStatus;
		    	int serviceStatus = orderClass.serviceStatus;
		    	int shippingStatus = orderClass.shippingStatus;
				if(serviceStatus == 30) {
					return;
				}else if(shippingStatus == 15) {
					// Sends an update of type "service" for this order's serial number. The task
					// is built again on each click, and nothing is refreshed locally after it
					// runs.
					SubsidyUpdateOrderStateTask updateOrderStateTask = new SubsidyUpdateOrderStateTask(context, "service", orderClass.orderSerialNumber, -1, null, null);
					updateOrderStateTask.setResponseListener(new BaseTask.ResponseListener() {
						@Override
						public void onSuccess(String response) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								// err 0 shows a completion message and any other err shows the
								// server's msg. A response without "err" shows nothing, and a JSON
								// error is only printed.
								if(obj.has("err")) {
								int err = obj.getInt("err");
								if(0 == err) {
									new AyDialog(context).show("温馨提示", "订单已完成");
								}else {
									String msg = obj.getString("msg");
									new AyDialog(context).show("温馨提示", msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailed(String responseString) {
							new AyDialog(context).show("温馨提示", "提交失败");
						}
					});
			    	updateOrderStateTask.execute();
			    	return;
				}else if(payStatus == 200) {
					// The payment subject joins every product name with a trailing space each, so
					// products "A" and "B" give "A B ". Each element is cast to ResponseProduct.
					StringBuffer sbSubject = new StringBuffer();
					for(ResponseProduct p:(List<ResponseProduct>) orderClass.products) {
						sbSubject.append(p.product.getName() + " ");
					}
					android_pay(sbSubject.toString());
				}
			}
		});
    	
    }
    
	/**
	 * Payment needs an Activity, so the module's context must be one or the cast throws
	 * ClassCastException. The amount is totalDue, the same value shown as the total.
	 */
	private void android_pay(final String subject) {
		Fiap fiap = new Fiap((Activity) context, orderClass.orderSerialNumber, subject, true);
		fiap.android_pay(orderClass.totalDue);
	}
	
	/**
	 * Backs goodsListView with one row per product. Thumbnails are square, one fifth of the screen
	 * width; a 1080-pixel screen gives 216 pixels.
	 */
	class GoodsListAdapter extends BaseAdapter{
		BitmapDisplaySize displaySize;
		
		List currentGoodsList;
		public GoodsListAdapter(List goodsList) {
			int get_W = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(get_W);
			displaySize.setWidth(get_W);
			this.currentGoodsList = goodsList;
		}
		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the product; getView reads currentGoodsList
			// directly, so nothing here depends on getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated and styled only when no recycled view is passed; the holder stored
			// in the tag lets reused rows skip the id lookups.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.user_order_details_goodlist"), null);
				holder.goodIcon = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_details_shoplist_icon"));
				holder.goodName = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_details_shoplist_goodsname"));
				holder.goodNum = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
				holder.goodPrice = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
				holder.goodName.setTextColor(ThemeColors.colorSlateGray);
				holder.goodNum.setTextColor(ThemeColors.colorSlateGray);
				holder.goodPrice.setTextColor(ThemeColors.colorSlateGray);
				holder.goodName.setTextSize(currentTxtSize);
				holder.goodNum.setTextSize(currentTxtSize);
				holder.goodPrice.setTextSize(currentTxtSize);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every element must be a ResponseProduct with non-null product and productOrder, or
			// this row throws.
			ResponseProduct rp = (ResponseProduct)currentGoodsList.get(position);
			holder.goodName.setText(rp.product.getName());
			holder.goodNum.setText("x" + rp.productOrder.quantity);
			holder.goodPrice.setText("¥"+ rp.productOrder.price);
			// The image descriptor is built from the product image id and stored on the holder, so
			// a recycled row carries the descriptor of the product it now shows. no_image_icone is
			// passed as the fallback drawable.
			holder.pis = MousekeTools.getImagePis(rp.product.getProductImg().id+"", "0", DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
			String imageUrl = MousekeTools.makeMerchantsImageUrl(rp.product.getProductImg().ts, holder.pis);
			holder.goodIcon.setImageUrl("true", imageUrl, holder.pis, null, ResourceRegistry.getResourceId("R.drawable.no_image_icone"), true);
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's views, plus the image descriptor for the product currently bound to that
	 * row.
	 */
	class ViewHolder{
		SpotliveImageView goodIcon;
		PostImageState pis;
		TextView goodName;
		TextView goodNum;
		TextView goodPrice;
	}
}
