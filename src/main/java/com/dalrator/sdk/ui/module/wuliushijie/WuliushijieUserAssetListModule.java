/*
 * Shows a paged, pull-to-refresh list of product records fetched from a server endpoint.
 * Pull-to-refresh and load-more listeners set currentState and then call getUserAssets, which
 * requests the page chosen by getCurrentPage. The response callback parses JSON into products,
 * replaces or appends to the lists depending on currentState, updates the adapter and then stops
 * the matching list indicator. A static refreshBids flag lets other code ask for a reload on the
 * next resume. Tapping a row stores its product in WuliushijieBuyerBids.currentProduct and opens
 * another UI by numeric id.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieUserAssetListModule extends SpotliveModule {

	/**
	 * currentState decides both which page is requested and whether results replace or extend the
	 * list.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	int currentState = REFRESH;

	/**
	 * nextPage starts equal to firstPage, becomes 2 after a refresh, and grows by one after each
	 * non-empty load-more page.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;
	/**
	 * When false, a load-more gesture only hides the footer and sends no request.
	 */
	boolean canLoadMore = true;

	public WuliushijieUserAssetListModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		// The divider is gray at alpha 25 of 255, roughly 10% opacity, with a height of 16 scaled
		// through getRightSize.
		int space = (int) MousekeTools.getRightSize(16f, 0, 0);
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(25);
		listView.setDivider(drawable);
		listView.setDividerHeight(space);
		showProducts = new ArrayList();
		nearByProducts = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction logicFlowItem) {
		transaction = logicFlowItem;
		setTitle(MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId()).getTitle());
		if (listView != null)
			listView.setHeaderDividersEnabled(false);
		initMainLayout();
		// Set after initialisation so the next spotliveOnResume performs the first load.
		refreshBids = true;

	}

	/**
	 * Static, so one flag is shared by every instance; getUserAssets clears it as soon as it runs.
	 */
	public static boolean refreshBids = false;

	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (refreshBids)
			getUserAssets(false);
	}

	public void updateList() {
		super.updateList();
		getUserAssets(false);
	}

	private void initMainLayout() {

		currentLayout.addView(listView, params);
		explorerGoodsAdapter = new ExplorerGoodsAdapter();
		explorerGoodsAdapter.setMdatas(showProducts);
		listView.setAdapter(explorerGoodsAdapter);

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Setting REFRESH first makes getCurrentPage return firstPage and makes the result
				// replace the list.
				currentState = REFRESH;
				getUserAssets(true);
			}
		});

		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			public void onLoadingMore() {
				if (canLoadMore) {
					currentState = LoadMore;
					getUserAssets(true);
				} else
					listView.hideFooterView();
			}
		});

	}

	/**
	 * Returns 0 for any state other than REFRESH or LoadMore.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;

		case LoadMore:
			page = nextPage;
			break;

		default:
			break;
		}
		return page;
	}

	/**
	 * showProducts is the list handed to the adapter; nearByProducts accumulates every loaded
	 * page.
	 */
	List showProducts;
	private List nearByProducts;
	private ExplorerGoodsAdapter explorerGoodsAdapter;

	final void notifySuccessResult(String rt) {
		List retrunList = MerchantsProduct.getMerchantsProductsFromJsonArray(rt);
		switch (currentState) {
		case REFRESH:
			// On refresh both lists are rebuilt from this page only, and the next load-more asks
			// for page 2.
			nearByProducts.clear();
			showProducts.clear();
			for (Object object : retrunList) {
				showProducts.add(object);
				nearByProducts.add(object);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// Items are always appended to the accumulated list, but the page counter advances
			// only on a non-empty page, so an empty page is requested again next time; e.g. 10
			// shown plus 5 loaded gives 15 shown and nextPage goes from 2 to 3.
			for (Object object : retrunList)
				nearByProducts.add(object);
			if (retrunList.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (Object object : nearByProducts)
					showProducts.add(object);
			}
			break;
		default:
			break;
		}
		if (showProducts.size() == 0)
			whenNoData();
		else
			hideNodataLayout();

		// The adapter receives the same list object, so it reads the refilled showProducts.
		explorerGoodsAdapter.setMdatas(showProducts);
		explorerGoodsAdapter.notifyDatas();
		afterOperationList();
	}

	final void notifyFailedResult() {
		// A failed refresh empties the displayed list, while a failed load-more keeps what is
		// already shown.
		if (currentState == REFRESH)
			showProducts.clear();

		explorerGoodsAdapter.setMdatas(showProducts);
		explorerGoodsAdapter.notifyDatas();
		// Unlike the success path, this only shows the placeholder and never hides it.
		if (showProducts.size() == 0)
			whenNoData();
		afterOperationList();
	}

	/**
	 * Stops whichever indicator the current state started: the header for refresh, the footer for
	 * load-more.
	 */
	private void afterOperationList() {
		if (currentState == REFRESH && listView != null)
			listView.onRefreshComplete();
		else if (currentState == LoadMore && listView != null)
			listView.hideFooterView();
	}

	/**
	 * hub is passed to hideDialog, so pull gestures pass true and resume or updateList calls pass
	 * false.
	 */
	final void getUserAssets(boolean hub) {
		// The reload flag is consumed even when no user is logged in.
		refreshBids = false;
		// Without a login no request is sent and neither callback runs.
		if (DalratorLoginAdapter.hasLogin()) {
			Task_Body_JsonEntity requestEntity = new Task_Body_JsonEntity(
					context);

			requestEntity.hideDialog(hub);
			// For example, a refresh requests the configured URL with "?page=1" appended.
			requestEntity.setRequestUrl(DalratorConfSetting.CR_products_from_Release + "?page="
					+ getCurrentPage(), null);
			requestEntity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String rt) {
					notifySuccessResult(rt);
				}

				@Override
				public void onFailed(String rt) {
					notifyFailedResult();
				}
			});
			requestEntity.executeFirst(taskTag);
		}
	}

	private void whenNoData() {
		showNodataLayout();
		setNodataDesc("暂无竞价");
	}

	/**
	 * getCount reads mDatas directly, so setMdatas must be called before setAdapter, as
	 * initMainLayout does.
	 */
	class ExplorerGoodsAdapter extends BaseAdapter {

		List mDatas;
		int iconSize = SuyunOrderStep1Module.drawableSize;
		int margin = SuyunOrderStep1Module.drawableSize / 5;
		LinearLayout.LayoutParams currentIconP;
		/**
		 * On a 1080 px screen this gives a width of 270 and a height of 270*4/5 = 216.
		 */
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(
				iconWidth, minHeight);
		int layoutPad;
		{
			minIconP.gravity = Gravity.CENTER;
			// One sixtieth of the screen width, e.g. 18 px on a 1080 px screen.
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		}

		public void setMdatas(List mDatas) {
			this.mDatas = mDatas;
		}

		public void notifyDatas() {
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the product; getItemId returns 0 for every
			// row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One params instance is shared by the distance icon of every row.
		 */
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		{
			iconParams.setMargins(margin, margin, margin, margin);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHolder holder;
			// Inflation, view lookups and fixed styling happen once per new row; recycled rows
			// reuse the tagged holder, and only per-position data is set on every bind.
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.wuliushijie_user_asset_item"),
								null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad,
						layoutPad);

				holder.carTypeTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_car_type_title"));
				holder.carType = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_car_type"));
				holder.userCarTimeTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_usercar_time_title"));
				holder.userCarTime = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_usercar_time"));

				holder.commontTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_commont_title"));
				holder.commont = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_commont"));
				holder.distanceTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_distance_title"));
				holder.distance = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_distance"));

				holder.distanceIcon = (ImageView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_distance_title_icon"));
				holder.distanceIcon.setLayoutParams(iconParams);
				holder.distanceIcon.setImageResource(ResourceRegistry
						.getResourceId("R.drawable.wuliushijie_distance"));

				holder.goodsInfoTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_goodsinfo_title"));
				holder.goodsInfo = (TextView_Login) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_goodsinfo"));

				holder.check = (TextView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_check"));
				holder.check.setTextColor(ThemeColors.colorCrimson);
				holder.check.setTextSize(DalratorConfSetting.window_title_txtsize-5);

				// Only these titles and the comment value are hidden; the distance value is still
				// filled on each bind.
				holder.distanceTitle.setVisibility(View.GONE);
				holder.commontTitle.setVisibility(View.GONE);
				holder.commont.setVisibility(View.GONE);
				holder.addressList = (AyListView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.user_asset_item_addresslist"));
				// Each row keeps its own address adapter, which is refilled whenever the row is
				// rebound.
				holder.addressAdapter = new AddressAdapter(context);

				convertView.setBackgroundResource(ResourceRegistry.getResourceId(
						"R.drawable.listview_bg_item"));

				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}

			holder.check.setText("查看竞价");
			MerchantsProduct merchantsProduct = (MerchantsProduct) mDatas
					.get(position);

			holder.goodsInfoTitle.setText("提交时间: ");
			holder.goodsInfo.setText(ShopOrder.getStrTime(merchantsProduct
					.getNewFrom()));

			// Values are read from the product's OTHERINFO attribute group by key.
			holder.carType.setText(WuliushijieTools.getResultOfAttr(
					merchantsProduct, "OTHERINFO", "CARTYPE"));
			holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(
					merchantsProduct, "OTHERINFO", "USETIME"));
			holder.distance.setText(WuliushijieTools.getResultOfAttr(
					merchantsProduct, "OTHERINFO", "MILEAGE"));
			holder.addressAdapter.setList(WuliushijieTools
					.getAddressListFromProduct(merchantsProduct));
			// The adapter is set again on every bind so the nested list shows the new address
			// list.
			holder.addressList.setAdapter(holder.addressAdapter);

			// A fresh listener is attached on each bind and captures the current position;
			// showProducts is the same list the adapter reads.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WuliushijieBuyerBids.currentProduct = (MerchantsProduct) showProducts
							.get(position);
					// Opens the UI identified by 100076, passing the engine's user info and this
					// context.
					MousekeTools
							.displayNextUi(
									null,
									null,
									100076,
									"",
									null,
									SpotLiveEngine.userInfo,
									context);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one row's views so getView avoids repeated lookups on recycled rows.
	 */
	class MyViewHolder {
		TextView check;// 查看竞价

		TextView_Login distance;// 距离
		TextView_Login carType;// 车型
		TextView_Login userCarTime;// 使用时间
		TextView_Login commont;// 备注
		TextView_Login goodsInfo;
		TextView_Login distanceTitle;// 距离
		TextView_Login carTypeTitle;// 车型
		TextView_Login userCarTimeTitle;// 使用时间
		TextView_Login commontTitle;// 备注
		TextView_Login goodsInfoTitle;

		AyListView addressList;
		AddressAdapter addressAdapter;

		ImageView distanceIcon;

	}

}
