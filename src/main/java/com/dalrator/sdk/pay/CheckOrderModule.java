/*
 * Builds the order screen from the shared cart in ShoppingPeople.shoppingPeople and writes the
 * user's choices back into ShoppingPeople's static fields. setAndStart loads the saved invoice
 * state, inflates the layout and fills the settings rows. spotliveOnResume rereads the cart, the
 * address and the totals each time the screen returns, and closes the activity once nothing is
 * left to buy. Each settings row opens an action sheet after setting dialogStyle, and
 * onOtherButtonClick uses that style to store the chosen index before rebuilding the rows. Invoice
 * state and titles live in static fields and are kept as JSON in SpotLiveEngine.userInfo, so they
 * carry over between orders.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order confirmation of the shop (type 100033): the goods being bought, the delivery address
 * (100034), payment (Alipay or cash on delivery), delivery time, school (campus shop), invoice and
 * comment, the money to pay, and "提交订单". The click listeners are the CheckOrderModule...Listener classes.
 */
public class CheckOrderModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/** Invoice titles, shared with the car-care order (SubsidyOrderModule). */
	public static String default_Taitou = "";
	/**
	 * Last personal and last company invoice title; both are restored from and saved to the stored
	 * invoice JSON.
	 */
	public static String taitou_geren = "";
	public static String taitou_com = "";
	/** Delivery time: 1 weekend, 2 working days, 3 either. */
	public static int deliveryAt = 3;

	/**
	 * 0 no invoice, 1 personal, 2 company, matching invoiceText; being static, it carries over
	 * between instances of this screen.
	 */
	private static int invoiceInfo_currentState = 0;
	/**
	 * Goods rows shown while the list is collapsed.
	 */
	private static final int currentShowCount = 2;
	private static final int commentMaxChars = 128;
	/**
	 * Also the hint of the title field, so saveInvoice rejects a title equal to it.
	 */
	private static final String defaultTitle = "请输入发票抬头";

	/**
	 * Which list the open action sheet shows; onOtherButtonClick reads dialogStyle to know what
	 * its index means.
	 */
	private static final int style_pay = 0;
	private static final int style_post_time = 1;
	private static final int style_invoice = 2;

	LinearLayout mainLayout;
	LinearLayout allInfoLayout;
	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;
	ListView shopsInfoListView;
	ShopsInfoAdapter shopsInfoAdapter;
	LinearLayout showMoreView;
	SpotliveImageView checkMore;
	boolean showMore = false;
	ListView cfListView;
	CfInfoAdapter cfInfoAdapter;
	List cfList = new ArrayList();
	LinearLayout invoiceLayout;
	TextView invoiceTitle;
	AyEditText invoiceContext;
	TextView commentTitle;
	AyEditText commentContext;
	PayTextView goodsPrice;
	PayTextView postage;
	PayTextView payMoneyTitle;
	PayTextView payMoney;
	AyButton postOrder;
	CustomProgressDialog dialog;
	/** The buyer pays the courier. */
	boolean cash_on_delivery = false;

	List currentGoods = new ArrayList();
	/**
	 * Titles of the sheet shown most recently.
	 */
	String[] currentStr;
	private int dialogStyle = style_pay;
	/**
	 * Base text size of the screen; the other sizes are set a few points below it.
	 */
	int currentUITxtSize = DalratorConfSetting.window_title_txtsize - 3;

	public CheckOrderModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("确认订单");
		// Setup goes on after showLoginUi, so the screen is built either way, and spotliveOnResume
		// shows or hides the login UI again.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		}
		// The invoice state must be loaded before initCfListValue and showInvoice read it, and
		// showInvoice also needs invoiceLayout from initMainLayout, hence this order.
		getInvoiceInfoStateFromSharedP();
		initMainLayout();
		initCfListValue();
		showInvoice();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
		} else {
			showLoginUi();
		}
		// With an empty cart the activity is finished and nothing below runs.
		if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
			((Activity) context).finish();
			return;
		}
		// Keeps the collapsed or expanded choice; the height helper runs again because the row
		// count may have changed.
		initCurrentShopList(showMore);
		shopsInfoAdapter.notifyDataSetChanged();
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
		updateAddress();
		updateMoney();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoneyTitle);
		allViewsInLayout.add(payMoney);
		allViewsInLayout.add(postOrder);
		cfList.clear();
		currentGoods.clear();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.check_order"), null);
		currentLayout.addView(mainLayout, params);

		allInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_edit_info"));
		allInfoName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_edit_address"));
		allInfoName.setTextSize(currentUITxtSize);
		allInfoPhone.setTextSize(currentUITxtSize);
		allInfoAddress.setTextSize(currentUITxtSize - 2);
		allInfoLayout.setOnClickListener(new CheckOrderModuleAddressListener(this));
		// Shown only when ShoppingPeople.needPost() is true, the same test that adds the
		// delivery-time row.
		allInfoLayout.setVisibility(ShoppingPeople.needPost() ? View.VISIBLE : View.GONE);

		shopsInfoListView = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_shops_info_list"));
		showMoreView = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_show_more"));
		checkMore = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_show_more_img"));
		checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_down"));
		showMoreView.setOnClickListener(new CheckOrderModuleShowMoreListener(this));
		// The show-more control appears only with more goods than currentShowCount, i.e. 3 or
		// more.
		boolean hasMore = ShoppingPeople.shoppingPeople.getBuyShops().size() > currentShowCount;
		showMoreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		initCurrentShopList(showMore);
		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);

		cfListView = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_configuration_info_list"));
		cfInfoAdapter = new CfInfoAdapter(context);
		cfListView.setAdapter(cfInfoAdapter);
		cfListView.setOnItemClickListener(new CheckOrderModuleOrderInfoClickListener(this));

		invoiceLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_invoiceInfo"));
		invoiceTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_invoiceInfo_title"));
		invoiceContext = (AyEditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_invoiceInfo_context"));
		invoiceTitle.setTextSize(currentUITxtSize);
		invoiceTitle.setText("发票抬头:");
		invoiceContext.setTextSize(currentUITxtSize);
		invoiceContext.setHint(defaultTitle);

		commentTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_comment_title"));
		commentContext = (AyEditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_comment_context"));
		commentTitle.setTextSize(currentUITxtSize);
		commentTitle.setText("订单备注:");
		commentContext.setTextSize(currentUITxtSize);
		commentContext.setHint("限输入128个字符");
		// The filter enforces the 128-character limit that the hint announces.
		commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(commentMaxChars) });

		goodsPrice = (PayTextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_goodsmoney_value"));
		postage = (PayTextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_postage_value"));
		payMoneyTitle = (PayTextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_total_title"));
		payMoney = (PayTextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_total_value"));
		payMoneyTitle.setText("实付款:");
		payMoney.setTextColor(ThemeColors.colorBrick);
		payMoney.setTextSize(currentUITxtSize);

		postOrder = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.check_order_bottom_post"));
		postOrder.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_unselect"),
				ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_select"), ThemeColors.colorWhite, ThemeColors.colorWhite);
		postOrder.setTextSize(currentUITxtSize);
		postOrder.setText("提交订单");
		postOrder.setOnClickListener(new CheckOrderModuleSubmitListener(this));
		updateMoney();
	}

	/** The goods lines shown: the first two, or all. */
	final void initCurrentShopList(boolean all) {
		// With 5 goods, all false keeps the first 2 and all true keeps all 5; with 1 good both
		// give 1. The list is refilled in place because ShopsInfoAdapter reads it.
		currentGoods.clear();
		List allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int size = allBuyGoods.size();
		int count = all ? size : Math.min(size, currentShowCount);
		for (int i = 0; i < count; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	private void initCfListValue() {
		// The rows are rebuilt from scratch on every change, so their positions vary. Payment is
		// always row 0, while the invoice row is row 1 without delivery time or school and row 3
		// with both.
		cfList.clear();
		cfList.add(new OrderInfoKeyValue("支付方式", cash_on_delivery ? "货到付款" : "支付宝快捷支付"));
		if (ShoppingPeople.needPost()) {
			cfList.add(new OrderInfoKeyValue("送货时间", postTimeText(deliveryAt)));
		}
		if (CurrentApp.currentAppIsXiaoxiongyang()) {
			String school = ShoppingPeople.order_comment_choose_school;
			// An empty school shows a prompt in its place.
			cfList.add(new OrderInfoKeyValue("选择学校", school.equals("") ? "请选择学校" : school));
		}
		cfList.add(new OrderInfoKeyValue("发票信息", invoiceText(invoiceInfo_currentState)));
		ShoppingPeople.payWay = 1;
		ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
		// The adapter is null until initMainLayout has run.
		if (cfInfoAdapter != null) {
			cfInfoAdapter.notifyDataSetChanged();
			MousekeTools.setListViewHeightBasedOnChildren(cfListView);
		}
	}

	private static String postTimeText(int at) {
		// Any value other than 1 or 2, including the default 3, means either kind of day.
		switch (at) {
		case 1:
			return "周末配送";
		case 2:
			return "工作日配送";
		default:
			return "工作日或周末配送";
		}
	}

	private static String invoiceText(int state) {
		// Any state other than 1 or 2 reads as no invoice.
		switch (state) {
		case 1:
			return "个人";
		case 2:
			return "公司";
		default:
			return "不开发票";
		}
	}

	private void updateMoney() {
		// Goods and postage are shown as raw doubles; only the total goes through
		// ShoppingPeople.round, since adding doubles can leave tails, as 0.1 + 0.2 gives
		// 0.30000000000000004.
		double goods = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
		double post = ShoppingPeople.shoppingPeople.getTotalMoneyForPostageOfBuyShops();
		goodsPrice.setText("¥" + goods);
		postage.setText("¥" + post);
		payMoney.setText("¥" + ShoppingPeople.round(goods + post));
	}

	private void updateAddress() {
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		// Without a saved address the name field carries the prompt and the phone and address
		// fields are hidden.
		if (addressInfo == null) {
			allInfoName.setText("请填写联系人地址");
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);
			allInfoName.setText(addressInfo.username);
			allInfoPhone.setText(addressInfo.phone);
			allInfoAddress.setText(addressInfo.address);
		}
	}

	/** Opens the address editor: a new address, or the one in use. */
	final void editReceiveAddress() {
		// The address module reads its mode from static fields, so they are set before moving to
		// level 100034.
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		if (addressInfo == null) {
			EditOrderAddressModule.address_operation = EditOrderAddressModule.address_add;
		} else {
			EditOrderAddressModule.address_operation = EditOrderAddressModule.address_modify;
			EditOrderAddressModule.infoModify = addressInfo;
		}
		displayNextLevel(null, null, "100034", "", null);
	}

	final void editPayWay() {
		dialogStyle = style_pay;
		// Index 1 of this sheet selects cash on delivery in onOtherButtonClick.
		showActionSheet(new String[] { "支付宝快捷支付", "货到付款" });
	}

	final void editPostTime() {
		dialogStyle = style_post_time;
		// Sheet index i becomes deliveryAt i + 1, matching the cases of postTimeText.
		showActionSheet(new String[] { postTimeText(1), postTimeText(2), postTimeText(3) });
	}

	final void editInvoiceInfo() {
		dialogStyle = style_invoice;
		// The sheet order 0, 1, 2 matches the invoice state values, so the index is stored as it
		// is.
		showActionSheet(new String[] { invoiceText(0), invoiceText(1), invoiceText(2) });
	}

	/** Asks for the name of the school the goods go to. */
	final void editChooseSchool() {
		EditText schoolEdit = new EditText(context);
		schoolEdit.setSingleLine();
		// The field starts with the school already chosen.
		schoolEdit.setText(ShoppingPeople.order_comment_choose_school);
		new AlertDialog.Builder(context).setTitle("选择学校").setView(schoolEdit)
				.setPositiveButton("确定", new SchoolListener(schoolEdit)).setNegativeButton("取消", null).show();
	}

	private void showActionSheet(String[] titles) {
		currentStr = titles;
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (dialogStyle) {
		case style_pay:
			cash_on_delivery = index == 1;
			break;
		case style_post_time:
			deliveryAt = index + 1;
			break;
		case style_invoice:
			invoiceInfo_currentState = index;
			// Saved with doit false, so only the state is persisted and the title field is not
			// checked.
			saveInvoice(false);
			showInvoice();
			break;
		}
		// Every choice ends by rebuilding the settings rows.
		initCfListValue();
	}

	private void showInvoice() {
		// With state 0 the invoice field is hidden and its text is left as it was.
		invoiceLayout.setVisibility(invoiceInfo_currentState == 0 ? View.GONE : View.VISIBLE);
		if (invoiceInfo_currentState == 1) {
			invoiceContext.setText(taitou_geren);
		} else if (invoiceInfo_currentState == 2) {
			invoiceContext.setText(taitou_com);
		}
	}

	/** Keeps the invoice choice; with doit the title typed must not be empty. */
	final boolean saveInvoice(boolean doit) {
		// Without doit, or with no invoice, the title check is skipped and the stored titles stay
		// as they are.
		if (invoiceInfo_currentState != 0 && doit) {
			default_Taitou = invoiceContext.getText().toString().trim();
			// An empty title, or the hint text itself, fails: a toast shows the hint and nothing
			// is saved.
			if (default_Taitou.equals("") || default_Taitou.equals(defaultTitle)) {
				Toast.makeText(context, defaultTitle, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (invoiceInfo_currentState == 1) {
				taitou_geren = default_Taitou;
			} else {
				taitou_com = default_Taitou;
			}
		}
		// Both titles are stored, not only the current one, so switching between personal and
		// company brings each back.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("invoiceInfo_state_key", invoiceInfo_currentState);
			jsonObject.put("invoiceInfo_taitou_geren_key", taitou_geren);
			jsonObject.put("invoiceInfo_taitou_com_key", taitou_com);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously before the state is handed to ShoppingPeople.
		SpotLiveEngine.userInfo.edit().putString("invoiceInfo", jsonObject.toString()).commit();
		ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
		// invoiceInfo_title takes default_Taitou, which changes only on a checked save and
		// otherwise keeps its last value.
		ShoppingPeople.invoiceInfo_title = default_Taitou;
		return true;
	}

	private static void getInvoiceInfoStateFromSharedP() {
		try {
			// A missing entry reads as an empty JSON object, giving state 0 and empty titles;
			// unreadable JSON is logged and the static fields keep their previous values.
			JSONObject jsonObject = new JSONObject(SpotLiveEngine.userInfo.getString("invoiceInfo", "{}"));
			invoiceInfo_currentState = jsonObject.optInt("invoiceInfo_state_key", 0);
			taitou_geren = jsonObject.optString("invoiceInfo_taitou_geren_key", "");
			taitou_com = jsonObject.optString("invoiceInfo_taitou_com_key", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** One row of the order settings: name and current choice. */
	class OrderInfoKeyValue {
		public String name;
		public String value;

		OrderInfoKeyValue(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/** Keeps the school typed in the dialog. */
	class SchoolListener implements DialogInterface.OnClickListener {
		final EditText schoolEdit;

		SchoolListener(EditText schoolEdit) {
			this.schoolEdit = schoolEdit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The trimmed text replaces the school even when it is empty, which brings back the
			// prompt row.
			ShoppingPeople.order_comment_choose_school = schoolEdit.getText().toString().trim();
			initCfListValue();
		}
	}

	class CfInfoAdapter extends BaseAdapter {
		Context context;

		CfInfoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cfList.size();
		}

		@Override
		public Object getItem(int position) {
			return cfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			// Rows are recycled through the holder, so setup that never changes, such as sizes and
			// the arrow icon, runs only when a row is first inflated.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.shopping_check_order_cf_info_list_item"), null);
				holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.shopping_check_order_cf_list_item_txt"));
				holder.txt_title.setTextSize(currentUITxtSize);
				holder.txt_subTitle = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.shopping_check_order_cf_list_item_currentstate"));
				holder.txt_subTitle.setTextSize(currentUITxtSize - 1);
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.shopping_check_order_cf_list_item_img"));
				holder.spotliveImageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.vanilla_right"));
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			OrderInfoKeyValue keyValue = (OrderInfoKeyValue) cfList.get(position);
			holder.txt_title.setText(keyValue.name);
			holder.txt_subTitle.setText(keyValue.value);
			return convertView;
		}
	}

	class ShopsInfoAdapter extends BaseAdapter {
		Context context;
		LinearLayout.LayoutParams params_img;

		ShopsInfoAdapter(Context context) {
			this.context = context;
			// Goods pictures are square, a fifth of the screen width, e.g. 216 pixels on a
			// 1080-pixel screen.
			int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
		}

		@Override
		public int getCount() {
			return currentGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return currentGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.check_order_list_item"), null);
				holder.txt_title_context = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.check_order_list_item_name_context"));
				holder.txt_title_context.setTextSize(currentUITxtSize);
				holder.txt_title_context.setMaxLines(2);
				holder.txt_subTitle_context = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.check_order_list_item_num_context"));
				holder.txt_subTitle_context.setTextSize(currentUITxtSize);
				holder.txt_data_context = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.check_order_list_item_price_context"));
				holder.txt_data_context.setTextSize(currentUITxtSize);
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.check_order_list_item_shopimg"));
				holder.spotliveImageView.setLayoutParams(params_img);
				holder.txt_attrs = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.check_order_list_attrs"));
				holder.txt_attrs.setTextSize(currentUITxtSize - 1);
				holder.txt_attrs.setTextColor(Color.GRAY);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Goods goods = (Goods) currentGoods.get(position);
			holder.txt_title_context.setText(goods.getGoodsName());
			holder.txt_subTitle_context.setText("x" + goods.getGoodsNum());
			holder.txt_data_context.setText("¥" + goods.getGoodsPrice());
			String attrs = ShoppingPeople.shoppingPeople.getAttrText(goods);
			// The attributes line is hidden when its text is empty.
			holder.txt_attrs.setVisibility(attrs.length() > 0 ? View.VISIBLE : View.GONE);
			holder.txt_attrs.setText(attrs);
			// The picture address is built from the goods' image id and modify time.
			holder.pis = MousekeTools.getImagePis(goods.getGoodsImageId() + "", "0",
					DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
			String url = MousekeTools.makeMerchantsImageUrl(goods.getModifyTime(), holder.pis);
			holder.spotliveImageView.setImageUrl(goods.getHasImage(), url, holder.pis, null,
					ResourceRegistry.getResourceId("R.drawable.no_image_icone"), true);
			return convertView;
		}
	}
}
