/*
 * Backs a list of orders: setOrderList takes the caller's list by reference and sorts it in place
 * by date, newest first. getView then binds each order into a recycled row, including a nested
 * address list. Tapping a row stores that order in a static field on
 * SuyunServiceOrderDetailsModule and then asks MousekeTools to show the next screen. setOrderList
 * must run before the adapter is attached, because getCount reads the list directly.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.suyun.order.OrderOptions;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

public class SuyunOrderListAdapter extends BaseAdapter {

    /**
     * Row text is three units smaller than the configured window title size, fixed when the
     * adapter is built.
     */
    int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
    Context context;
    /**
     * The same list object the caller passes in, so the sort here reorders the caller's list too.
     */
    List orderResponseItems;

    public SuyunOrderListAdapter(Context context) {
        this.context = context;
    }

    public void setOrderList(List orders) {
        this.orderResponseItems = orders;
        // Always descending, so the newest order date lands at index 0.
        insertSort(true);
    }

    // Insertion sort by order date; descending when isPositive, ascending otherwise
    private void insertSort(boolean isPositive) {
        int size = orderResponseItems.size();
        if (size < 2) {
            return;
        }
        // Example with dates 3, 5, 1: i=1 swaps 5 ahead of 3, giving 5, 3, 1; i=2 compares 1 with
        // 3, needs no swap and breaks, leaving 5, 3, 1.
        for (int i = 1; i < size; i++) {
            for (int j = i; j > 0; j--) {
                OrderResponseItem left = (OrderResponseItem) orderResponseItems
                        .get(j);
                OrderResponseItem right = (OrderResponseItem) orderResponseItems
                        .get(j - 1);
                // Each orderDate must parse as an int, or Integer.parseInt throws
                // NumberFormatException and the sort stops part-way.
                int leftOrderIndex = Integer.parseInt(left.orderDate);
                int rightOrderIndex = Integer.parseInt(right.orderDate);
                boolean needSort;
                if (isPositive) {
                    needSort = leftOrderIndex > rightOrderIndex;
                } else {
                    needSort = leftOrderIndex < rightOrderIndex;
                }
                // Items before index i are already ordered, so the first pair needing no swap ends
                // the inner loop; equal dates never swap, keeping their incoming order.
                if (!needSort) {
                    break;
                }
                OrderResponseItem tmp = (OrderResponseItem) orderResponseItems
                        .get(j);
                orderResponseItems.set(j, orderResponseItems.get(j - 1));
                orderResponseItems.set(j - 1, tmp);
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
        // Every row reports id 0, so ids cannot tell orders apart.
        return 0;
    }

    /**
     * Stored as the row view's tag so recycled rows skip findViewById and reuse their own
     * AddressAdapter, which is refilled on every bind.
     */
    class ViewHolder {
        TextView allMoney;
        TextView payState;
        TextView useTime;
        TextView creatTime;
        AyListView ayListView;
        AddressAdapter addressAdapter;
        TextView orderNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.suyun_orderlist_item"), null);

            viewHolder.allMoney = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_order_item_allmoney"));
            viewHolder.payState = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_order_item_paystate"));
            viewHolder.useTime = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_order_item_use_time"));
            viewHolder.creatTime = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_order_item_create_time"));
            viewHolder.ayListView = (AyListView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_order_item_route"));
            viewHolder.orderNumber = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_order_item_order_number"));

            // Size and colour are applied only on first inflation; recycled rows keep them, so
            // later binds change only the text.
            viewHolder.allMoney.setTextSize(currentTxtSize);
            viewHolder.payState.setTextSize(currentTxtSize);
            viewHolder.useTime.setTextSize(currentTxtSize);
            viewHolder.creatTime.setTextSize(currentTxtSize);
            viewHolder.orderNumber.setTextSize(currentTxtSize);

            viewHolder.allMoney.setTextColor(ThemeColors.colorGray);
            viewHolder.payState.setTextColor(ThemeColors.colorBrick);
            viewHolder.useTime.setTextColor(ThemeColors.colorGray);
            viewHolder.creatTime.setTextColor(ThemeColors.colorGray);
            viewHolder.orderNumber.setTextColor(ThemeColors.colorGray);

            viewHolder.addressAdapter = new AddressAdapter(context);
            viewHolder.addressAdapter.setShowAddressBy(false);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // From here on everything runs on every bind and overwrites what the previous order left
        // in a recycled row.
        final OrderResponseItem item = (OrderResponseItem) orderResponseItems
                .get(position);

        final OrderOptions options = OrderOptions.getOrderOptions(item.options);


        viewHolder.allMoney.setText("订单金额: " + item.totalDue);
        viewHolder.payState.setText(OrderResponseItem.getOrderStateName(item));
        viewHolder.useTime.setText("用车方式: " + options.time);
        // The same orderDate the sort parses as an int; here ShopOrder.getStrTime formats it for
        // display.
        viewHolder.creatTime.setText("下单时间: " + ShopOrder.getStrTime(item.orderDate));
        viewHolder.addressAdapter.setList(item.getAddresses());
        viewHolder.ayListView.setAdapter(viewHolder.addressAdapter);
        viewHolder.orderNumber.setText("订单编号: " + item.invoiceNumber);

        // A new listener replaces the old one on each bind; it reads the list again at click time,
        // so it opens whichever order sits at that index when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is set before displayNextUi, so the order is already in place
                // when the next screen is requested.
                if (AvoidDoubleClick.clickAble() && CurrentApp.currentAppIsShunfengche()) {
                    SuyunServiceOrderDetailsModule.currentOrderInfo =
                            (OrderResponseItem) orderResponseItems.get(position);
                    MousekeTools.displayNextUi(null, null, 100058, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            }
        });
        return convertView;
    }
}
