/*
 * Shows one freight listing posted by the current buyer, together with the bids drivers have
 * placed on it, and lets the buyer accept one bid. setAndStart starts an asynchronous request for
 * the bids, builds the address list from the static currentProduct, then inflates the layout and
 * fills the detail fields from that product. When the bid response arrives, goodsBids is replaced
 * and SijiAdapter, which reads that field directly, is told to redraw. checkHasBids then toggles
 * the empty-state text. Tapping a driver row opens a confirmation dialog, and confirming sends an
 * accept request whose success hands the bid and product to the next screen through static fields.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieBuyerBids extends SpotliveModule {

	public WuliushijieBuyerBids(Context context) {
		super(context);
		// Field initializers have already run here, so disTanceIconParams exists as a square of
		// iconSize, and the margin is a fifth of that size; a drawableSize of 50 gives a 50x50
		// icon with 10 on every side.
		disTanceIconParams.setMargins(margin, margin, margin, margin);
	}

	LinearLayout mainLayout;
	TextView_Login goodsWeight;
	TextView_Login goodsWeightTitle;
	TextView_Login goodsTiji;
	TextView_Login goodsTijiTitle;
	TextView_Login goodsName;
	TextView_Login goodsNameTitle;
	TextView_Login goodsMsg;
	TextView_Login goodsMsgTitle;
	TextView_Login disTance;
	TextView_Login disTanceTitle;
	ImageView disTanceIcon;
	int iconSize = SuyunOrderStep1Module.drawableSize;
	int margin = SuyunOrderStep1Module.drawableSize / 5;
	LinearLayout.LayoutParams disTanceIconParams = new LinearLayout.LayoutParams(
			iconSize, iconSize);
	/**
	 * Base text size for this screen is three below the window title size; the empty-state text
	 * uses two above it and each bid row two below it.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	TextView_Login creatTimeTitle;
	TextView_Login creatTime;
	AyListView addressList;
	AyListView sijiList;
	TextView_Login userCarTimeTitle;
	TextView_Login userCarTime;
	TextView_Login carTypeTitle;
	TextView_Login carType;
	SijiAdapter sijiAdapter;
	AddressAdapter addressAdapter;
	/**
	 * Starts empty and is replaced wholesale by initAddressInfos before the address adapter is
	 * built, so the adapter receives the product's list.
	 */
	List addressInfos = new ArrayList();
	/**
	 * The bids response reassigns this list rather than filling it in place; the adapter and the
	 * row click handler read the field on each call, so they see the new list. It stays empty when
	 * the request fails.
	 */
	List goodsBids = new ArrayList();
	TextView nobidding;

	/**
	 * Must be set before setAndStart runs, because getBuyerBids, initAddressInfos and
	 * initMainlayout all dereference it.
	 */
	public static MerchantsProduct currentProduct;
	SuyunSingleAddressInfo start;
	SuyunSingleAddressInfo end;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("查看竞价");
		getBuyerBids();
		// Addresses must be loaded before initMainlayout, which hands addressInfos to the adapter.
		initAddressInfos();
		initMainlayout();
	}

	final void checkHasBids() {
		// Called on both success and failure, so a failed first request leaves the list empty and
		// shows the no-bid message.
		if (goodsBids.size() == 0) {
			nobidding.setVisibility(View.VISIBLE);
		} else {
			nobidding.setVisibility(View.GONE);
		}
	}

	private void initMainlayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.wuliushijie_buyerbids"), null);
		nobidding = (TextView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_no_bidding"));
		nobidding.setText("暂无车主竞价!");
		nobidding.setTextColor(ThemeColors.colorLightGray);
		nobidding.setTextSize(currentTxtSize + 2);
		addressList = (AyListView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_addresslist"));
		sijiList = (AyListView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_siji_list"));

		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Taps that AvoidDoubleClick rejects are ignored, so a quick double tap does not
				// open two call dialogs.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// The tapped position is used unchanged as the index into addressInfos, and that
				// entry's phone number is offered for calling.
				SuyunSingleAddressInfo info = (SuyunSingleAddressInfo) addressInfos
						.get(position);
				String phone = info.phone;
				AyDialog.showCallPhoneDialog(context, phone);
			}
		});

		showSlidelayout();
		// mainLayout is attached only after showSlidelayout; the lookups that follow search
		// mainLayout itself, so they still find their views.
		hasSlideCurrentLayout.addView(mainLayout, params);

		carTypeTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_car_type_title"));
		carType = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_car_type"));
		userCarTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_usercar_time_title"));
		userCarTime = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_usercar_time"));
		creatTimeTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_creat_time_title"));
		creatTime = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_creat_time"));
		creatTimeTitle.setText("提交时间: ");
		// The submission time is formatted from the product's getNewFrom value by
		// ShopOrder.getStrTime.
		creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));

		goodsWeightTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_weight_title"));
		goodsWeight = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_weight"));
		goodsTijiTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_tiji_title"));
		goodsTiji = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_tiji"));
		goodsNameTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_goods_name_title"));
		goodsName = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_goods_name"));
		goodsMsgTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_message_title"));
		goodsMsg = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_message"));
		disTanceIcon = (ImageView) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_distance_title_icon"));
		disTanceTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_distance_title"));
		disTance = (TextView_Login) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.buyerbids_distance"));

		disTanceIcon.setLayoutParams(disTanceIconParams);
		disTanceIcon.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.wuliushijie_distance"));
		// The title text is set but hidden, so only the icon and the mileage value are visible.
		disTanceTitle.setVisibility(View.GONE);
		disTanceTitle.setText("预计");
		// Mileage, car type, use time, message and volume are all read by key from the product's
		// OTHERINFO attribute through WuliushijieTools.getResultOfAttr.
		disTance.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "MILEAGE"));
		carType.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "CARTYPE"));
		userCarTime.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "USETIME"));
		goodsName.setText(currentProduct.getName());
		goodsWeight.setText(currentProduct.getWeightShowForWLSJ());
		goodsMsg.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "MESSAGE"));
		goodsTiji.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "VOLUME"));

		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(addressInfos);
		addressAdapter.showPCD(true);
		addressList.setAdapter(addressAdapter);

		sijiAdapter = new SijiAdapter();
		sijiList.setAdapter(sijiAdapter);
		sijiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// List positions count header views, so the header count is subtracted to index
				// goodsBids; with one header, a tap at position 1 selects bid 0.
				int currentIndex = position - sijiList.getHeaderViewsCount();
				WuliushijieGoodsBid currentBid = (WuliushijieGoodsBid) goodsBids
						.get(currentIndex);
				chooseThisSiji(currentBid);
			}
		});
	}

	/**
	 * Asks for confirmation before accepting, adding a warning when the driver is busy; only the
	 * dialog's afterClick leads on to acceptCurrentPrice.
	 */
	final void chooseThisSiji(final WuliushijieGoodsBid bid) {
		final AyDialog dialog = new AyDialog(context);
		String message = null;
		if (bid.seller.isBusy()) {
			message = "该车主处于忙碌中，你确定选择该车主？";
		} else {
			message = "你确定选择该车主？";
		}

		dialog.show("温馨提示", message);
		dialog.setListener(new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
				acceptCurrentPrice(bid);
			}
		});
	}

	private void initAddressInfos() {
		addressInfos = WuliushijieTools.getAddressListFromProduct(currentProduct);
	}

	private void getBuyerBids() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		long productId = currentProduct.getId();
		// For product id 42 the request path is CR_buyer_bids_product followed by "?pid=42".
		String path = DalratorConfSetting.CR_buyer_bids_product + "?pid="
				+ productId;
		task.setRequestUrl(path, null);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				goodsBids = WuliushijieGoodsBid.getWuliushijieGoodsBids(response);
				sijiAdapter.notifyDataSetChanged();
				checkHasBids();
			}

			@Override
			public void onFailed(String message) {
				checkHasBids();
			}
		});
		task.executeFirst(taskTag);
	}

	final void acceptCurrentPrice(final WuliushijieGoodsBid currentBid) {
		// A bid that already has a deal is answered locally with a toast, and no request is sent.
		if (currentBid.hasDeal()) {
			MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
			return;
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The seller is identified by getImageId, so product 42 and seller image id 7 give
		// "?pid=42&sid=7".
		String url = DalratorConfSetting.CR_Confirm_product
				+ "?pid=" + currentProduct.getId() + "&" + "sid="
				+ currentBid.seller.getImageId();
		task.setRequestUrl(url, null);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// On success the asset list is flagged to reload its bids. The chosen bid and
				// product are then stored in WuliushijieChooseBid's static fields, and these
				// assignments must happen before displayNextUi opens the next screen.
				WuliushijieUserAssetListModule.refreshBids = true;
				WuliushijieChooseBid.currentBid = currentBid;
				WuliushijieChooseBid.currentProduct = currentProduct;
				MousekeTools.displayNextUi(null, null, 100078, "",
						null, SpotLiveEngine.userInfo, context);
			}

			@Override
			public void onFailed(String message) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Adapter for the driver bids. It holds no list of its own and reads the enclosing goodsBids
	 * on every call.
	 */
	class SijiAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconP;
		int pad;

		public SijiAdapter() {
			// The icon is a square a fifth of the screen wide, and the padding is 1/80 of the
			// screen width; on a 720-pixel screen that is 144 by 144 with 9 of padding.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(width, width);
			pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		}

		@Override
		public int getCount() {
			return goodsBids.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bid; the click handler and getView look
			// up goodsBids directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Only a freshly inflated row has its children looked up and its fixed colors, sizes
			// and visibility set; a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceRegistry
						.getResourceId("R.layout.wuliushijie_buyer_bids_siji_item"),
						null);
				convertView.setPadding(pad, pad, pad, pad);
				holder.icon = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.buyer_bids_siji_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.choosethis = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.buyer_bids_siji_choosethis"));
				holder.name = (TextView_Login) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.buyer_bids_siji_item_name"));
				holder.priceTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.buyer_bids_siji_item_price_title"));
				holder.price = (TextView_Login) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.buyer_bids_siji_item_price"));

				holder.price.setTextColor(ThemeColors.colorCrimson);
				holder.choosethis.setTextColor(ThemeColors.colorCrimson);
				holder.choosethis.setVisibility(View.VISIBLE);

				holder.name.setTextSize(currentTxtSize - 2);
				holder.priceTitle.setTextSize(currentTxtSize - 2);
				holder.price.setTextSize(currentTxtSize - 2);
				holder.choosethis.setTextSize(currentTxtSize - 2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WuliushijieGoodsBid bid = (WuliushijieGoodsBid) goodsBids
					.get(position);
			// The listener is replaced on every bind, so a recycled row rates the seller of the
			// bid it currently shows rather than the one it was created for.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RateTools.evaluation(context, bid.seller, false);
				}
			});
			// A busy seller's display name gets " (忙)" appended and an idle seller's gets " (闲)".
			final String busyOrIdle = bid.seller.isBusy() ? " (忙)" : " (闲)";
			holder.priceTitle.setText("报价:");
			// The price is shown with a "¥" prefix.
			holder.price.setText("¥" + bid.price);
			holder.name.setText(bid.seller.getShowName() + busyOrIdle);
			holder.choosethis.setText("选该车主");
			bid.seller.showPersonImg(holder.icon);
			return convertView;
		}
	}

	/**
	 * Holds the child views of one bid row, cached in the row's tag so getView skips findViewById
	 * when a row is reused.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView choosethis;
		TextView_Login name;
		TextView_Login priceTitle;
		TextView_Login price;
	}

}
