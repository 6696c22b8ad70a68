/*
 * The orders live in the static shopOrders list, and OrderAdapter reads that list directly on each
 * call. Every load goes through loadOrders: first show, after login, pull to refresh, and a return
 * with refresh set. onSuccess replaces the list, while onFailed keeps the old one. Both end the
 * refresh header and switch the empty layout. Tapping an order stores it in
 * UserOrderDetailsModule.currentShopOrder before the detail screen opens.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetOrderListTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的订单": the user's shop orders from CR_Shopping_Order (operation "orderList"), newest
 * first as the server sends them; pull to refresh; an order opens its detail (UserOrderDetailsModule,
 * type 100031). The detail sets {@link #refresh} when it changed an order.
 */
public class UserOrderListModule extends SpotliveModule implements AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener, BaseTask.ResponseListener {

	/** The orders shown. */
	public static List shopOrders = new ArrayList();
	/** Reload the orders when the list shows again. */
	public static boolean refresh = false;

	OrderAdapter orderAdapter;
	/**
	 * The base text size for the rows is three below the configured title size. The time and goods
	 * lines go one or two sizes smaller still.
	 */
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;

	public UserOrderListModule(Context context) {
		super(context);
		// The list is created in the constructor, so setAndStart only has to attach it and wire
		// its listeners.
		listView = new RefreshListView(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("我的订单");
		currentLayout.addView(listView, params);
		orderAdapter = new OrderAdapter();
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		// Without a login, the login UI is shown instead of loading. loginSuccess then starts the
		// first load.
		if (DalratorLoginAdapter.hasLogin()) {
			loadOrders(false);
		} else {
			showLoginUi();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The flag is cleared before the reload, so one change made in the detail screen causes
		// one reload. Without the flag, the rows are only redrawn from the current list.
		if (refresh && DalratorLoginAdapter.hasLogin()) {
			refresh = false;
			loadOrders(true);
		} else if (orderAdapter != null) {
			orderAdapter.notifyDataSetChanged();
			checkHasOrders();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		loadOrders(false);
	}

	final void loadOrders(boolean hideDialog) {
		GetOrderListTask task = new GetOrderListTask(context);
		// hideDialog is true for pull to refresh and for reloads on resume. It is false for the
		// first load and the load after login.
		task.hideDialog(hideDialog);
		task.setResponseListener(this);
		task.executeFirst(taskTag);
	}

	@Override
	public void onRefresh() {
		loadOrders(true);
	}

	@Override
	public void onSuccess(String result) {
		// The list is replaced rather than changed in place. Because the adapter reads the static
		// field on every call, notifyDataSetChanged is enough to show the new orders.
		shopOrders = ShopOrder.getShopOrdersFromJsonResult(result);
		listView.onRefreshComplete();
		listView.hideFooterView();
		orderAdapter.notifyDataSetChanged();
		checkHasOrders();
	}

	@Override
	public void onFailed(String result) {
		listView.onRefreshComplete();
		listView.hideFooterView();
		checkHasOrders();
	}

	private void checkHasOrders() {
		// An empty list shows the "暂无订单" layout; any order hides it.
		if (shopOrders.size() == 0) {
			showNodataLayout();
			setNodataDesc("暂无订单");
		} else {
			hideNodataLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!AvoidDoubleClick.clickAble())
			return;
		// RefreshListView positions count its header rows, so these are subtracted. With one
		// header, position 1 is order 0. Taps on the header or on rows past the last order fall
		// outside the range and are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= shopOrders.size())
			return;
		UserOrderDetailsModule.currentShopOrder = (ShopOrder) shopOrders.get(index);
		MousekeTools.displayNextUi(null, null, 100031, "", null, SpotLiveEngine.userInfo, context);
	}

	static class ViewHolder {
		TextView orderKey;
		TextView time;
		TextView state;
		TextView goods;
		TextView money;
	}

	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shopOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return shopOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are looked up and styled once, when a row is inflated. A reused row gets
			// them back from its tag.
			ViewHolder holder;
			if (convertView == null) {
				LinearLayout item = (LinearLayout) View.inflate(context,
						ResourceRegistry.getResourceId("R.layout.user_order_list_item"), null);
				holder = new ViewHolder();
				holder.orderKey = (TextView) item.findViewById(ResourceRegistry.getResourceId("R.id.user_order_list_item_orderkey"));
				holder.time = (TextView) item.findViewById(ResourceRegistry.getResourceId("R.id.user_order_list_item_time"));
				holder.state = (TextView) item.findViewById(ResourceRegistry.getResourceId("R.id.user_order_list_item_state"));
				holder.goods = (TextView) item.findViewById(ResourceRegistry.getResourceId("R.id.user_order_list_item_goods"));
				holder.money = (TextView) item.findViewById(ResourceRegistry.getResourceId("R.id.user_order_list_item_money"));
				holder.orderKey.setTextSize(txtSize);
				holder.time.setTextSize(txtSize - 2);
				holder.state.setTextSize(txtSize);
				holder.state.setTextColor(ThemeColors.colorBrick);
				holder.goods.setTextSize(txtSize - 1);
				holder.money.setTextSize(txtSize);
				item.setTag(holder);
				convertView = item;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShopOrder order = (ShopOrder) shopOrders.get(position);
			holder.orderKey.setText("订单号: " + order.getOrderKey());
			String time = order.getCreateTime();
			// If getStrTime throws, the raw create time from the order is shown instead.
			try {
				time = ShopOrder.getStrTime(time);
			} catch (Exception e) {
			}
			holder.time.setText(time);
			holder.state.setText(order.getOrderStatusString());
			// Goods names are joined with "、" and count adds up their quantities. For example, A×2
			// and B×1 show "A、B" and "共3件". A null goods list shows an empty line and 0 items.
			StringBuilder goods = new StringBuilder();
			int count = 0;
			List goodsList = order.getCurrentGoodsList();
			if (goodsList != null) {
				for (Object o : goodsList) {
					Goods g = (Goods) o;
					if (goods.length() > 0)
						goods.append("、");
					goods.append(g.getGoodsName());
					count += g.getGoodsNum();
				}
			}
			holder.goods.setText(goods.toString());
			holder.money.setText("共" + count + "件  合计: ¥" + order.getTotalMoney());
			return convertView;
		}
	}
}
