/*
 * Builds the laundry order confirmation from the shared ShoppingPeople basket and refreshes it on
 * every resume. setAndStart inflates the layout once through initMainLayout. spotliveOnResume
 * re-reads the basket, the saved address and the total, and closes the activity when the basket is
 * empty. currentGoods holds the slice of the basket that ShopsInfoAdapter draws, and cfList holds
 * the payment labels for CfInfoAdapter. The chosen pickup date and time live only in their two
 * text views, which checkSetTime and chooseTimeIsRight read back; the listener classes drive the
 * package-visible final methods.
 */
package com.dalrator.sdk.ui.module.clean;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Laundry order confirmation (净衣坊, type 100033 in the laundry app): the laundry basket goods,
 * the pickup address (100034), the pickup date and time (at least one hour ahead), payment
 * (Alipay), a comment and the money to pay. Its listeners are the CleanOrderModule...Listener classes.
 */
public class CleanOrderModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Basket lines shown while the list is collapsed.
	 */
	private static final int currentShowCount = 2;
	private static final int commentMaxChars = 128;
	/**
	 * Minimum lead time of a pickup, used by chooseTimeIsRight.
	 */
	private static final int delayHours = 1;

	LinearLayout mainLayout;
	LinearLayout allInfoLayout;
	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;
	TextView getTime_title;
	TextView getDate_context;
	TextView getTime_context;
	ListView shopsInfoListView;
	ShopsInfoAdapter shopsInfoAdapter;
	LinearLayout showMoreView;
	SpotliveImageView checkMore;
	boolean showMore = false;
	ListView cfListView;
	CfInfoAdapter cfInfoAdapter;
	/**
	 * Payment labels, one list row each.
	 */
	List cfList = new ArrayList();
	TextView commentTitle;
	AyEditText commentContext;
	PayTextView payMoneyTitle;
	PayTextView payMoney;
	AyButton postOrder;
	CustomProgressDialog dialog;
	/**
	 * The visible slice of the basket; it holds the same Goods objects as ShoppingPeople, not
	 * copies.
	 */
	List currentGoods = new ArrayList();
	int currentUITxtSize = DalratorConfSetting.window_title_txtsize - 3;

	/**
	 * Both picker listeners are built with the module and reused by every dialog opened from
	 * showDialog and showTimeDialog.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new CleanOrderModuleTimeSetListener(this);
	DatePickerDialog.OnDateSetListener dateListener = new CleanOrderModuleDateSetListener(this);

	public CleanOrderModule(Context context) {
		super(context);
	}

	/**
	 * Replaces the base setAndStart without calling it, so no level item is read and no server
	 * sync starts; parentItem stays null and the title is fixed here.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("确认订单");
		// The login UI is added to contentLayout after currentLayout, so it covers the order form
		// even though the form is built afterwards.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		}
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		// The base hook runs first; the lines after it decide the login UI by hasLogin alone,
		// overriding whatever the base chose.
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
		} else {
			showLoginUi();
		}
		// With nothing left to order, the hosting activity is finished and none of the views below
		// are touched.
		if (ShoppingPeople.shoppingPeople.getBuyShops().size() == 0) {
			((Activity) context).finish();
			return;
		}
		// Rebuilds the slice with the current expand state, then notifies; the height is measured
		// last so it matches the new row count.
		initCurrentShopList(showMore);
		shopsInfoAdapter.notifyDataSetChanged();
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
		// Picks up an address saved in the editor screen opened by editReceiveAddress.
		updateAddress();
		payMoney.setText("¥" + getTotalMoney());
	}

	@Override
	public void clearChildMemery() {
		// The base adds its layouts first; mainLayout, being a ViewGroup, is emptied by ayRecycle.
		// Both lists are cleared here as well.
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(payMoney);
		allViewsInLayout.add(postOrder);
		cfList.clear();
		currentGoods.clear();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.clean_order"), null);
		currentLayout.addView(mainLayout, params);

		allInfoLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_edit_info"));
		allInfoName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_edit_address"));
		allInfoName.setTextSize(currentUITxtSize);
		allInfoPhone.setTextSize(currentUITxtSize);
		// The address line is drawn two sizes smaller than the name and phone.
		allInfoAddress.setTextSize(currentUITxtSize - 2);
		allInfoLayout.setOnClickListener(new CleanOrderModuleAddressListener(this));

		getTime_title = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_gettime_title"));
		getDate_context = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_getdate_context"));
		getTime_context = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_gettime_context"));
		getTime_title.setText("取件时间");
		getTime_title.setTextSize(currentUITxtSize);
		getDate_context.setTextSize(currentUITxtSize - 2);
		getDate_context.setHint("设置日期");
		getDate_context.setOnClickListener(new CleanOrderModuleDateListener(this));
		getTime_context.setTextSize(currentUITxtSize - 2);
		getTime_context.setHint("设置时间");
		getTime_context.setOnClickListener(new CleanOrderModuleTimeListener(this));

		shopsInfoListView = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_shops_info_list"));
		showMoreView = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_show_more"));
		checkMore = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_show_more_img"));
		checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_down"));
		showMoreView.setOnClickListener(new CleanOrderModuleShowMoreListener(this));
		// Decided once from the basket size at build time; spotliveOnResume does not recompute it.
		// With 3 lines, 3 > 2 shows the toggle.
		boolean hasMore = ShoppingPeople.shoppingPeople.getBuyShops().size() > currentShowCount;
		showMoreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		// Must come before the adapter is set, because getCount reads currentGoods.
		initCurrentShopList(showMore);
		shopsInfoAdapter = new ShopsInfoAdapter(context);
		shopsInfoListView.setAdapter(shopsInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);

		// Cleared first so a second build does not list the option twice.
		cfList.clear();
		cfList.add("支付宝快捷支付");
		cfListView = (ListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_configuration_info_list"));
		cfInfoAdapter = new CfInfoAdapter(context);
		cfListView.setAdapter(cfInfoAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(cfListView);
		cfListView.setOnItemClickListener(new CleanOrderModuleOrderInfoClickListener(this));

		commentTitle = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_comment_title"));
		commentContext = (AyEditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_comment_context"));
		commentTitle.setTextSize(currentUITxtSize);
		commentTitle.setText("订单备注:");
		commentContext.setTextSize(currentUITxtSize);
		commentContext.setHint("限输入128个字符");
		// Caps input at 128 chars, matching the hint.
		commentContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(commentMaxChars) });

		payMoneyTitle = (PayTextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_total_title"));
		payMoney = (PayTextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_total_value"));
		payMoneyTitle.setText("实付款:");
		payMoney.setTextColor(ThemeColors.colorBrick);
		payMoney.setTextSize(currentUITxtSize);
		// Goods price plus postage, as a double, e.g. 58.0 + 10.0 gives "¥68.0".
		payMoney.setText("¥" + getTotalMoney());

		postOrder = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.clean_order_bottom_post"));
		postOrder.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_unselect"),
				ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_select"), ThemeColors.colorWhite, ThemeColors.colorWhite);
		postOrder.setTextSize(currentUITxtSize);
		postOrder.setText("立即下单");
		postOrder.setOnClickListener(new CleanOrderModuleSubmitListener(this));
	}

	private double getTotalMoney() {
		return ShoppingPeople.shoppingPeople.getPriceForBuyShops()
				+ ShoppingPeople.shoppingPeople.getTotalMoneyForPostageOfBuyShops();
	}

	/** The basket lines shown: the first two, or all. */
	final void initCurrentShopList(boolean all) {
		// Cleared first so repeated calls from resume or the expand toggle do not append
		// duplicates.
		currentGoods.clear();
		List allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
		int size = allBuyGoods.size();
		// With 5 lines: collapsed gives 2, expanded gives 5; with 1 line either way gives 1.
		int count = all ? size : Math.min(size, currentShowCount);
		for (int i = 0; i < count; i++) {
			currentGoods.add(allBuyGoods.get(i));
		}
	}

	private void updateAddress() {
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		// No saved address: the name field becomes a prompt and the other two lines are hidden
		// until one exists.
		if (addressInfo == null) {
			allInfoName.setText("请填写取件地址");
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
		// The editor is set up through static fields of EditOrderAddressModule before its screen
		// opens; in the add case infoModify keeps its previous value.
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
		if (addressInfo == null) {
			EditOrderAddressModule.address_operation = EditOrderAddressModule.address_add;
		} else {
			EditOrderAddressModule.address_operation = EditOrderAddressModule.address_modify;
			EditOrderAddressModule.infoModify = addressInfo;
		}
		// "100034" is parsed to the screen type by displayNextLevel; the null ids mean the editor
		// gets no item.
		displayNextLevel(null, null, "100034", "", null);
	}

	/** The pickup date and time must both be set. */
	final boolean checkSetTime() {
		// Reads the text, not the hint, so both stay empty until a picker listener writes them.
		String date = getDate_context.getText().toString();
		String time = getTime_context.getText().toString();
		if (date.equals("") || time.equals("")) {
			Toast.makeText(context, "请选择取件时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** The pickup must be at least one hour after now. */
	final boolean chooseTimeIsRight() {
		// The two texts must join into yyyy-MM-dd-HH-mm, so one of them has to carry the dash
		// between them; "-00" supplies the seconds.
		String when = getDate_context.getText().toString() + getTime_context.getText().toString() + "-00";
		long needTime = 0;
		try {
			// On a parse failure needTime stays 0, the difference below is far negative, and the
			// check fails with the toast.
			needTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(when).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 1 × 60 × 60 × 1000L = 3,600,000 ms; a pickup 59 minutes ahead is refused and 61 minutes
		// ahead passes.
		if (needTime - System.currentTimeMillis() < delayHours * 60 * 60 * 1000L) {
			Toast.makeText(context, "请选择下单之后至少1小时取件", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** Date picker of the pickup day. */
	final void showDialog() {
		// Opens on today with no lower bound; an earlier day is caught later by chooseTimeIsRight.
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Time picker of the pickup hour. */
	final void showTimeDialog() {
		Calendar calendar = Calendar.getInstance();
		// The picker starts at the current time on a 24-hour clock (the true argument).
		new TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true).show();
	}

	final void editPayWay() {
		// The context must be a FragmentActivity for the sheet's fragment manager; the module is
		// the listener for the result.
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(new String[] { "支付宝快捷支付" })
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The sheet has a single option, so any index selects Alipay as payWay 1.
		ShoppingPeople.payWay = 1;
		cfInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws each payment row with the fixed title "支付方式" and the cfList label as its subtitle.
	 */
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
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.shopping_check_order_cf_info_list_item"), null);
				holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.shopping_check_order_cf_list_item_txt"));
				// Text sizes and the arrow image are set only when a row is inflated; recycled
				// rows keep them.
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
			holder.txt_title.setText("支付方式");
			holder.txt_subTitle.setText((String) cfList.get(position));
			return convertView;
		}
	}

	class ShopsInfoAdapter extends BaseAdapter {
		Context context;
		LinearLayout.LayoutParams params_img;

		ShopsInfoAdapter(Context context) {
			this.context = context;
			// Square thumbnails a fifth of the screen width, e.g. 1080 px gives 216 × 216.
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
				holder.txt_attrs.setTextColor(Color.GRAY);
				// The attribute line is hidden on every row.
				holder.txt_attrs.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Goods goods = (Goods) currentGoods.get(position);
			holder.txt_title_context.setText(goods.getGoodsName());
			// Quantity and unit price are shown as, e.g., "x2" and "¥19.9".
			holder.txt_subTitle_context.setText("x" + goods.getGoodsNum());
			holder.txt_data_context.setText("¥" + goods.getGoodsPrice());
			// The image key is built from the goods' image id; the URL also uses the modify time,
			// and a placeholder drawable stands in until the image loads.
			holder.pis = MousekeTools.getImagePis(goods.getGoodsImageId() + "", "0",
					DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
			String url = MousekeTools.makeMerchantsImageUrl(goods.getModifyTime(), holder.pis);
			holder.spotliveImageView.setImageUrl(goods.getHasImage(), url, holder.pis, null,
					ResourceRegistry.getResourceId("R.drawable.no_image_icone"), true);
			return convertView;
		}
	}
}
