/*
 * Shows order items as list rows: setOrderList stores the list and sorts it in place by order
 * date, newest first, and getView binds each item into a recycled row. Styling and a per-row
 * AddressAdapter are set up once per inflated view in a ViewHolder, while setStateWithOrder
 * adjusts address display for each bound order. Clicking a row stores that order in
 * WuliushijieOrderDetails.currentOrderInfo, then opens the next UI. setOrderList must be called
 * before the list view queries the adapter, since getCount reads the list directly.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieOrderDetails;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class WuliushijieOrderListAdapter extends BaseAdapter {
	Context context;
	List orderResponseItems;
	/**
	 * Base text size for row labels, three below the window title size; the pay state label uses
	 * two less than this.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	int iconSize;
	int margin;
	/**
	 * One LayoutParams instance shared by the distance icon of every row.
	 */
	LinearLayout.LayoutParams iconParams;

	public WuliushijieOrderListAdapter(Context context) {
		this.context = context;
		iconSize = SuyunOrderStep1Module.drawableSize;
		// Margin is a fifth of the icon size, e.g. 60 gives 12 on each side; integer division
		// drops any remainder.
		margin = SuyunOrderStep1Module.drawableSize / 5;
		iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.setMargins(margin, margin, margin, margin);
	}

	public void setOrderList(List orderList) {
		this.orderResponseItems = orderList;
		// Sorts the caller's list itself, not a copy, so the caller sees the new order too.
		insertSort(true);
	}

	/**
	 * Insertion sort on orderDate parsed as an int: each item moves left while it beats its
	 * neighbour, so desc true puts the largest date first. E.g. dates 3,5,1: 5 passes 3 giving
	 * 5,3,1, then 1 stops at 3. Strict comparison keeps equal dates in their original order.
	 */
	private void insertSort(boolean desc) {
		final int len = orderResponseItems.size();
		// An empty or single-item list is already sorted.
		if (len < 2) {
			return;
		}
		for (int i = 1; i < len; i++) {
			boolean judge = false;
			for (int j = i; j > 0; j--) {
				OrderResponseItem jItem = (OrderResponseItem) orderResponseItems.get(j);
				OrderResponseItem preItem = (OrderResponseItem) orderResponseItems.get(j - 1);

				int jItemOrderDate = Integer.parseInt(jItem.orderDate);
				int preItemOrderDate = Integer.parseInt(preItem.orderDate);
				if (desc) {
					judge = jItemOrderDate > preItemOrderDate ? true : false;
					if (!judge) {
						break;
					}
				} else {
					judge = jItemOrderDate < preItemOrderDate ? true : false;
					if (!judge) {
						break;
					}
				}
				Object obj_temp = (OrderResponseItem) orderResponseItems.get(j);
				orderResponseItems.set(j, ((OrderResponseItem) orderResponseItems.get(j - 1)));
				orderResponseItems.set(j - 1, (OrderResponseItem) obj_temp);
			}
		}
	}

	@Override
	public int getCount() {
		return orderResponseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return orderResponseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation, view lookup, styling and the AddressAdapter happen only for a new row; a
		// recycled row reuses its holder, so anything set per order must be set again below.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.wuliushijie_orderlist_item"), null);

			viewHolder.allMoney = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_allmoney"));
			viewHolder.payState = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_paystate"));
			viewHolder.useTime = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_use_time"));
			viewHolder.creatTime = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_create_time"));
			viewHolder.ayListView = (AyListView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_route"));
			viewHolder.orderNumber = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_order_number"));

			viewHolder.distanceTitle = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_distance_title"));
			viewHolder.distance = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_distance"));
			viewHolder.distanceIcon = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wuliushijie_order_item_distance_title_icon"));

			viewHolder.distanceIcon.setLayoutParams(iconParams);
			viewHolder.distanceIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_distance"));
			// The distance title text is hidden; only the icon and the distance value stay.
			viewHolder.distanceTitle.setVisibility(View.GONE);

			viewHolder.allMoney.setTextSize(currentTxtSize);
			viewHolder.payState.setTextSize(currentTxtSize - 2);
			viewHolder.useTime.setTextSize(currentTxtSize);
			viewHolder.creatTime.setTextSize(currentTxtSize);
			viewHolder.orderNumber.setTextSize(currentTxtSize);

			viewHolder.payState.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_red_pad3pd"));
			viewHolder.allMoney.setTextColor(ThemeColors.colorGray);
			viewHolder.payState.setTextColor(ThemeColors.colorBrick);

			viewHolder.useTime.setTextColor(ThemeColors.colorGray);
			viewHolder.creatTime.setTextColor(ThemeColors.colorGray);
			viewHolder.orderNumber.setTextColor(ThemeColors.colorGray);

			viewHolder.addressAdapter = new AddressAdapter(context);
			viewHolder.addressAdapter.setShowAddressBy(false);
			// For a driver session name and phone start hidden; setStateWithOrder then changes
			// this per order.
			if (WuliushijieTools.isSijiOnWuliushijie()) {
				viewHolder.addressAdapter.hideName();
				viewHolder.addressAdapter.hidePhone();
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderResponseItem orderResponseItem = (OrderResponseItem) orderResponseItems.get(position);
		// Despite its name, allMoney shows the order vehicle type option.
		viewHolder.allMoney.setText("订单车型: " + WuliushijieTools.getOptionsValue(orderResponseItem.options, "订单车型"));

		viewHolder.payState.setText(WuliushijieTools.getOrderStateName(orderResponseItem));
		viewHolder.useTime.setText("用车时间: " + WuliushijieTools.getOptionsValue(orderResponseItem.options, "用车时间"));

		String subTimeStr = WuliushijieTools.getOptionsValue(orderResponseItem.options, "提交时间");
		// When options give no submission time, the first product's getNewFrom value is formatted
		// instead; any exception, such as an empty product list, leaves the text empty.
		if (subTimeStr.equals("")) {
			try {
				ResponseProduct responseProduct = (ResponseProduct) orderResponseItem.products.get(0);
				subTimeStr = ShopOrder.getStrTime(responseProduct.product.getNewFrom());
			} catch (Exception e) {
			}
		}
		viewHolder.creatTime.setText("提交时间: " + subTimeStr);

		viewHolder.addressAdapter.setList(orderResponseItem.getAddresses());
		// Runs on every bind because the holder's adapter is reused across orders and would keep
		// the previous order's name and phone visibility.
		setStateWithOrder(orderResponseItem, viewHolder.addressAdapter);

		viewHolder.ayListView.setAdapter(viewHolder.addressAdapter);
		viewHolder.orderNumber.setText("订单编号: " + orderResponseItem.invoiceNumber);
		viewHolder.distance.setText(WuliushijieTools.getOptionsValue(orderResponseItem.options, "预计"));
		
		// A new listener replaces the old one on each bind so the captured position matches this
		// row; the item is read from the list again at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The order is stored in the static field before the next UI is opened.
					WuliushijieOrderDetails.currentOrderInfo = (OrderResponseItem) orderResponseItems.get(position);
					MousekeTools.displayNextUi(null, null, 100079, "", null, SpotLiveEngine.userInfo, context);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView_Login allMoney;
		TextView_Login payState;
		TextView_Login useTime;
		TextView_Login creatTime;
		AyListView ayListView;
		AddressAdapter addressAdapter;
		TextView_Login orderNumber;// 订单编号

		TextView_Login distanceTitle;
		TextView_Login distance;// 距离公里
		ImageView distanceIcon;// 距离图标
	}

	/**
	 * Does nothing for a member session. For a driver it shows the name and picks phone
	 * visibility: shipping status 15 or 14 shows it, otherwise payment status 200 hides it, and
	 * anything else shows it. E.g. shipping 14 with payment 200 still shows the phone, as shipping
	 * is checked first.
	 */
	private void setStateWithOrder(OrderResponseItem orderItem, AddressAdapter addressAdapter) {
		int shippingStatus = orderItem.shippingStatus;// 运行状态
		int paymentStatus = orderItem.paymentStatus;// 付款状态

		if (!WuliushijieTools.isSijiOnWuliushijie()) {// 会员
			return;
		}

		addressAdapter.showName();
		if (shippingStatus == 15) {
			addressAdapter.showPhone();
		} else if (shippingStatus == 14) {
			addressAdapter.showPhone();
		} else if (paymentStatus == 200) {
			addressAdapter.hidePhone();
		} else {
			addressAdapter.showPhone();
		}
	}
}
