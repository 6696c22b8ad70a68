/*
 * Shows a paged, pull-to-refresh list of goods open to driver bids, fetched as JSON from the
 * bid-products endpoint. setAndStart sets the title, builds the list and requests the first page.
 * currentState decides two things: which page getSijiGoods asks for, and whether
 * notifySuccessResult replaces the rows (refresh) or appends them (load more). showProducts is the
 * list the adapter displays, while nearByProducts accumulates every page fetched. Tapping a row
 * stores its product and bid in static fields of WuliushijieBidding, then opens the next screen.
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
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WuliushijieGoodsOfSijiModule extends SpotliveModule {

	/**
	 * Starts at REFRESH, so the request made from setAndStart asks for firstPage and replaces the
	 * list. Both list listeners set this field before requesting, and the result handlers read it
	 * back.
	 */
	int currentState = 1;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int firstPage = 1;
	/**
	 * Page used by the next load-more. It is reset to 2 after a refresh and advanced only when a
	 * load-more returns items.
	 */
	private int nextPage = firstPage;
	/**
	 * Stays false until the first successful reply, so a load-more gesture before then only hides
	 * the footer.
	 */
	boolean canLoadMore = false;

	public WuliushijieGoodsOfSijiModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
		Drawable shadow = new ColorDrawable(Color.GRAY);
		// Alpha 25 out of 255 makes the grey divider faint.
		shadow.setAlpha(25);
		listView.setDivider(shadow);
		listView.setDividerHeight(dividerHeight);
		showProducts = new ArrayList();
		nearByProducts = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		Item item = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		// Falls back to a fixed title when no Item matches the transaction and parent ids.
		if (item == null)
			setTitle("司机竞标商品列表");
		else
			setTitle(item.getTitle());
		initMainLayout();
		// false keeps the loading dialog for the initial load. Refresh and load-more pass true
		// because the list shows its own indicator.
		getSijiGoods(false);
	}

	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	public void updateList() {
		super.updateList();
	}

	List showProducts;
	private List nearByProducts;

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		explorerGoodsAdapter = new ExplorerGoodsAdapter();
		// The adapter holds the same List object as showProducts, so the clear and add calls in
		// the result handlers change the adapter's data directly.
		explorerGoodsAdapter.setMdatas(showProducts);
		listView.setAdapter(explorerGoodsAdapter);
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			public void onLoadingMore() {
				// After an empty reply no request is sent and the footer is simply hidden.
				if (canLoadMore) {
					currentState = LoadMore;
					getSijiGoods(true);
				} else
					listView.hideFooterView();
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				currentState = REFRESH;
				getSijiGoods(true);
			}
		});
	}

	/**
	 * Example: a refresh returning 10 goods fills both lists with 10 and sets nextPage to 2. A
	 * load-more on page 2 returning 5 brings nearByProducts to 15, sets nextPage to 3 and rebuilds
	 * showProducts with all 15. A load-more returning 0 changes neither list nor nextPage.
	 */
	final void notifySuccessResult(String json) {
		List list = WuliushijieSijiGoods.getWuliushijieSijiGoodsList(json);
		switch (currentState) {
		case REFRESH:
			nearByProducts.clear();
			showProducts.clear();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				WuliushijieSijiGoods g = (WuliushijieSijiGoods) iterator
						.next();
				showProducts.add(g);
				nearByProducts.add(g);
			}

			// Page 1 was just loaded, so the next load-more asks for firstPage + 1 = 2.
			nextPage = firstPage + 1;
			break;

		case LoadMore:
			for (Iterator iterator1 = list.iterator(); iterator1.hasNext();) {
				WuliushijieSijiGoods g = (WuliushijieSijiGoods) iterator1
						.next();
				nearByProducts.add(g);
			}

			// showProducts is rebuilt from the accumulated list only when the page actually
			// brought new items.
			if (list.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (Iterator iterator2 = nearByProducts.iterator(); iterator2
						.hasNext(); showProducts
						.add((WuliushijieSijiGoods) iterator2.next()))
					;
			}
			break;
		default:
			break;
		}
		// Any non-empty page, however short, allows another load-more; only an empty page stops
		// it.
		canLoadMore = list.size() > 0;
		if (showProducts.size() == 0)
			whenNoData();
		else
			hideNodataLayout();
		explorerGoodsAdapter.setMdatas(showProducts);
		explorerGoodsAdapter.notifyDatas();
		afterOperationList();
	}

	/**
	 * A failed refresh empties the list, while a failed load-more keeps what is shown. Because
	 * nextPage and canLoadMore are untouched, a retry asks for the same page.
	 */
	final void notifyFailedResult() {
		if (currentState == REFRESH)
			showProducts.clear();
		explorerGoodsAdapter.setMdatas(showProducts);
		explorerGoodsAdapter.notifyDatas();
		if (showProducts.size() == 0)
			whenNoData();
		afterOperationList();
	}

	/**
	 * Returns 0 for any other state, but currentState is only ever set to REFRESH or LoadMore.
	 */
	private int getCurrentPage() {
		int result = 0;
		switch (currentState) {
		case REFRESH:
			result = firstPage;
			break;
		case LoadMore:
			result = nextPage;
			break;
		}
		return result;
	}

	/**
	 * Closes whichever indicator the request opened: the refresh header or the load-more footer.
	 */
	private void afterOperationList() {
		if (listView == null)
			return;
		switch (currentState) {
		case REFRESH:
			listView.onRefreshComplete();
			break;
		case LoadMore:
			listView.hideFooterView();
			break;
		}
	}

	class ExplorerGoodsAdapter extends BaseAdapter {
		int iconSize = SuyunOrderStep1Module.drawableSize;
		int margin = SuyunOrderStep1Module.drawableSize / 5;
		/**
		 * On a 1080-pixel-wide screen this gives 270 pixels, with minHeight 216.
		 */
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = 4 * iconWidth / 5;
		LinearLayout.LayoutParams currentIconP;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(
				iconWidth, minHeight);
		{
			minIconP.gravity = Gravity.CENTER;
		}
		List mDatas;
		/**
		 * About 18 pixels of row padding on a 1080-pixel-wide screen.
		 */
		int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		{
			// Margins are one fifth of the icon size on every side.
			iconParams.setMargins(margin, margin, margin, margin);
		}

		public ExplorerGoodsAdapter() {
		}

		public void setMdatas(List mDatas) {
			this.mDatas = mDatas;
		}

		public void notifyDatas() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads mDatas directly, so setMdatas must run before the adapter is attached, as
			// initMainLayout does.
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHolder holder;
			// A row is inflated and its views looked up only once. Recycled rows get their holder
			// back from the view tag.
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
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_car_type_title"));
				holder.carType = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_car_type"));
				holder.userCarTimeTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_usercar_time_title"));
				holder.userCarTime = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_usercar_time"));
				holder.commontTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_commont_title"));
				holder.commont = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_commont"));
				holder.distanceTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_distance_title"));
				holder.distance = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_distance"));
				holder.distanceIcon = (ImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_distance_title_icon"));
				// Icon size and image are fixed, so they are set once per inflated row rather than
				// on each bind.
				holder.distanceIcon
						.setLayoutParams(iconParams);
				holder.distanceIcon
						.setImageResource(ResourceRegistry
								.getResourceId("R.drawable.wuliushijie_distance"));
				
				holder.goodsInfoTitle = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_goodsinfo_title"));
				holder.goodsInfo = (TextView_Login) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_goodsinfo"));
				holder.check = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_check"));
				holder.check.setTextColor(ThemeColors.colorCrimson);
				holder.check
						.setTextSize(DalratorConfSetting.window_title_txtsize - 5);
				
				// These are hidden only when the row is created. No bind shows them again, so
				// recycled rows keep them hidden.
				holder.distanceTitle.setVisibility(View.GONE);
				holder.commontTitle.setVisibility(View.GONE);
				holder.commont.setVisibility(View.GONE);
				
				
				holder.addressList = (AyListView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_asset_item_addresslist"));
				// Each inflated row owns one AddressAdapter, which is reused with a new address
				// list whenever the row is recycled.
				holder.addressAdapter = new AddressAdapter(context);
				convertView
						.setBackgroundResource(ResourceRegistry
								.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else
				holder = (MyViewHolder) convertView.getTag();
			// Everything from here runs on every bind, so each displayed value is overwritten when
			// a row is reused.
			holder.check.setText("查看报价");
			WuliushijieSijiGoods wuliushijieSijiGoods = (WuliushijieSijiGoods) mDatas
					.get(position);
			MerchantsProduct product = wuliushijieSijiGoods.productInfo;
			holder.goodsInfoTitle.setText("提交时间: ");
			holder.goodsInfo.setText(ShopOrder.getStrTime(product.getNewFrom()));
			// Car type, use time and mileage are all read from the product's OTHERINFO attributes
			// through WuliushijieTools.
			holder.carType.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO",
					"CARTYPE"));
			holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "USETIME"));
			holder.distance.setText(WuliushijieTools.getResultOfAttr(product,
					"OTHERINFO", "MILEAGE"));
			holder.addressAdapter
					.setList(WuliushijieTools
							.getAddressListFromProduct(product));
			// Only the addresses are shown in the row; name and phone are hidden in the nested
			// list.
			holder.addressAdapter.hideName();
			holder.addressAdapter.hidePhone();
			holder.addressList.setAdapter(holder.addressAdapter);
			// A new listener is created on each bind and captures that bind's position. It reads
			// showProducts, the same list the adapter displays.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WuliushijieBidding.currentProduct = ((WuliushijieSijiGoods) showProducts
							.get(position)).productInfo;
					WuliushijieBidding.currentGoodsBid = ((WuliushijieSijiGoods) showProducts
							.get(position)).goodsBid;
					// The selection reaches the next screen through WuliushijieBidding's static
					// fields, not through the arguments passed to displayNextUi.
					MousekeTools.displayNextUi(null, null, 100077, "",
							null, SpotLiveEngine.userInfo, context);
				}

			});
			return convertView;
		}

	}

	class MyViewHolder {
		TextView_Login carTypeTitle;
		TextView_Login carType;
		TextView_Login userCarTimeTitle;
		TextView_Login userCarTime;
		TextView_Login commontTitle;
		TextView_Login commont;
		TextView_Login distanceTitle;
		TextView_Login distance;
		ImageView distanceIcon;
		TextView_Login goodsInfoTitle;
		TextView_Login goodsInfo;
		TextView check;
		AyListView addressList;
		AddressAdapter addressAdapter;
	}

	/**
	 * Shows the empty layout with a "no bids yet" message.
	 */
	private void whenNoData() {
		showNodataLayout();
		setNodataDesc("暂无竞价");
	}

	/**
	 * The page number comes from getCurrentPage, so currentState must be set before calling this.
	 * Both callbacks route back into the result handlers, which also close the list indicators.
	 */
	final void getSijiGoods(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		String getMerchantNoticeGoodsUrl = DalratorConfSetting.CR_bid_products
				+ "?page=" + getCurrentPage();
		// The page travels as a query parameter appended to the configured bid-products URL.
		task.setRequestUrl(getMerchantNoticeGoodsUrl , null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			public void onSuccess(String result) {
				notifySuccessResult(result);
			}

			public void onFailed(String result) {
				notifyFailedResult();
			}
		});
		task.executeFirst(this.taskTag);
	}

	private ExplorerGoodsAdapter explorerGoodsAdapter;

}
