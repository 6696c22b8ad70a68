/*
 * Shows a screen listing subsidy orders, fetched by a background task started in the constructor,
 * with an optional row of five filter tabs above the list. Each fetched JSON value is parsed into
 * an OrderResponseItem and appended to orderResponseItems. notifyList then filters that list by
 * the static currentShowState, sorts it newest first and stores the result in showOrders, which
 * OrderListAdapter reads on every call. Three maps translate between status codes (0, 1, 2, 3, 8),
 * tab positions (0 to 4) and tab labels. Each order row holds a HAdapter that shows that order's
 * product thumbnails in a horizontal list, and tapping a row opens the detail screen.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单列表
 */
public class SubsidyOrderListModule extends SpotliveModule
{
    
    /**
     * Height in pixels of both the gap between list rows and the gray strip under the tab row,
     * computed by MousekeTools.getRightSize.
     */
    private int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
    private static final int distribution_no = 0;
    private static final int distribution_yes = 10;
    /**
     * Every order parsed from the server response. It is never cleared here, so each successful
     * callback appends to it, and every filtered view is rebuilt from it.
     */
    List orderResponseItems = new ArrayList();
    ListView orderListView;
    /**
     * Filled by initMap: state_position maps status code to tab position, position_state is its
     * inverse, and position_name maps tab position to label.
     */
    Map state_position;
    Map position_state;
    Map position_name;
    LinearLayout headView;
    // 当前显示的状态：0全部，1待付款，2已付款，3已配送，8未安装
    
    public static int currentShowState = 0;
    /**
     * The filtered, sorted orders currently on screen. showListAsState replaces it as a whole, and
     * OrderListAdapter reads it directly in getCount and getView.
     */
    List showOrders;
    OrderListAdapter orderListAdapter;
    private Drawable divider;
    private int goodsIconImgHeight;
    SubsidyGetOrdersTask shopOrderListTask;
    
    public SubsidyOrderListModule(Context c)
    {
        super(c);
        orderListView = new ListView(c);
        showOrders = new ArrayList();
        // Gray at alpha 25 out of 255 gives a faint divider.
        divider = new ColorDrawable(Color.GRAY);
        divider.setAlpha(25);
        orderListView.setDivider(divider);
        orderListView.setDividerHeight(dividerHeight);
        // Product thumbnails are square and one seventh of the screen width; for example, a 1080
        // px wide screen gives 154 px icons.
        goodsIconImgHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;
        shopOrderListTask = new SubsidyGetOrdersTask(c);
        shopOrderListTask.setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {
            
            @Override
            public void onSuccess(String jsonResult)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext())
                    {
                        // Each value of the response object is one order, read as a string and
                        // parsed. The keys themselves are ignored, and values that parse to null
                        // are skipped.
                        Object object = (Object) jsonObject
                                .getString((String) keys.next());
                        OrderResponseItem orderItem = OrderResponseItem
                                .getOrderResponseItem((String) object);
                        if (orderItem != null)
                        {
                            orderResponseItems.add(orderItem);
                        }
                    }
                    notifyList(currentShowState);
                    
                } catch (Exception e)
                {
                    // The list is still refreshed after a parse error, so orders added before the
                    // failing entry are shown, and an empty result shows the no-order hint.
                    e.printStackTrace();
                    notifyList(currentShowState);
                }
            }
            
            @Override
            public void onFailed()
            {
                // On failure the list is redrawn from the orders already held, which shows the
                // empty hint if there are none.
                notifyList(currentShowState);
            }
        });
        // The fetch starts at construction, before setAndStart attaches the list. If the callback
        // arrives first, showListAsState creates the adapter itself.
        shopOrderListTask.execute();
    }
    
    /**
     * Status 8 sits at position 4, so codes and positions differ only there: state_position maps 8
     * to 4 and position_state maps 4 back to 8. Each map is created once but refilled on every
     * call, so repeated calls still leave five entries.
     */
    private void initMap()
    {
        if (state_position == null)
        { // 状态为key   位置为value
            state_position = new HashMap();
        }
        state_position.put(0, 0);
        state_position.put(1, 1);
        state_position.put(2, 2);
        state_position.put(3, 3);
        state_position.put(8, 4);
        
        if (position_state == null)
        {  // 位置为key  状态为value
            position_state = new HashMap();
        }
        position_state.put(0, 0);
        position_state.put(1, 1);
        position_state.put(2, 2);
        position_state.put(3, 3);
        position_state.put(4, 8);
        
        if (position_name == null)
        {  // 位置为key  ui根据key判断显示的值
            position_name = new HashMap();
        }
        position_name.put(0, "全部");
        position_name.put(1, "待付款");
        position_name.put(2, "已付款");
        position_name.put(3, "已配送");
        position_name.put(4, "未安装");
    }
    
    /**
     * Builds the filter tab bar and a divider strip beneath it, adding both to currentLayout
     * before the list view. One tab is made per entry in state_position, five in all.
     */
    private void initHeadView()
    {
        initMap();
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout horizontalDivider = new LinearLayout(context);
        horizontalDivider.setOrientation(LinearLayout.VERTICAL);
        horizontalDivider.setBackgroundColor(ThemeColors.colorLightGray);
        currentLayout.addView(headView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        currentLayout.addView(
                horizontalDivider,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        dividerHeight));
        int resourceId = ResourceRegistry
                .getResourceId("R.drawable.bg_white_bian_gray_no_pad");
        
        headView.setBackgroundResource(resourceId);
        // The five tabs share the screen width equally, for example 1080 / 5 = 216 px each, and
        // each tab is one twelfth of the screen height tall.
        int headID = state_position.size();
        for (int id = 0; id < headID; id++)
        {
            int headWidth = SpotliveTabBarRootActivity.getScreenWidth()
                    / (headID);
            int headHeight = SpotliveTabBarRootActivity.getScreenHeight() / 12;
            LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(headWidth, headHeight);
            RelativeLayout everyHead = (RelativeLayout) View.inflate(context,
                    ResourceRegistry.getResourceId("R.layout.user_order_list_head"),
                    null);
            // The underline starts visible only on the tab whose position matches the saved status
            // code; for example, status 8 lights tab 4.
            Integer positionshowstate = (Integer) state_position
                    .get(currentShowState);
            if (id == (positionshowstate))
            {
                everyHead.findViewById(
                        ResourceRegistry.getResourceId("R.id.user_order_all_line"))
                        .setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView) everyHead.findViewById(ResourceRegistry
                    .getResourceId("R.id.user_order_all"));
            textView.setTextAppearance(context, ResourceRegistry.getResourceId(
                    "R.style.top_category_scroll_view_item_text"));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            everyHead.setId(id);
            textView.setText((CharSequence) position_name.get(id));
            ColorStateList color = getResources()
                    .getColorStateList(ResourceRegistry.getResourceId(
                            "R.color.top_category_scroll_text_color_day"));
            textView.setTextColor(color);
            
            // Measuring with an unspecified size gives the label's natural width. The underline
            // below is therefore exactly as wide as the text and one fifteenth of the tab height
            // thick.
            textView.measure(0, 0);
            View line = (View) everyHead.findViewById(
                    ResourceRegistry.getResourceId("R.id.user_order_all_line"));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    textView.getMeasuredWidth(), headHeight / 15);
            lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // -1 is RelativeLayout.TRUE, which pins the underline to the bottom of the tab.
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            line.setLayoutParams(lineParams);
            if (currentShowState == id)
                everyHead.setSelected(true);
            everyHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Walks every tab so that exactly one ends up selected and underlined. The
                    // clicked tab's index is turned back into a status code through position_state
                    // before the list is refiltered.
                    for (int i = 0; i < headView.getChildCount(); i++)
                    {
                        View child = (View) headView.getChildAt(i);
                        if (child != v)
                        {
                            child.setSelected(false);
                            child.findViewById(ResourceRegistry.getResourceId(
                                    "R.id.user_order_all_line"))
                                    .setVisibility(View.INVISIBLE);
                        } else
                        {
                            child.setSelected(true);
                            child.findViewById(ResourceRegistry.getResourceId(
                                    "R.id.user_order_all_line"))
                                    .setVisibility(View.VISIBLE);
                            Integer positionendstate = (Integer) position_state.get(i);
                            currentShowState = positionendstate;
                            notifyList(currentShowState);
                            // Jumps back to the first row after a filter change, but only when the
                            // new list has rows.
                            if (orderListAdapter.getCount() > 0)
                            {
                                orderListView.setSelection(0);
                            }
                        }
                    }
                }
            });
            headView.addView(everyHead, id, headLayoutParams);
        }
    }
    
    /**
     * Returns a new list of the orders that match a status code, sorted newest first.
     * paymentStatus 200 means unpaid and 220 paid, shippingStatus 15 means shipped, and cases 2, 3
     * and 8 exclude serviceStatus 30. Shipped orders are split by merchants: without merchants
     * they count as delivered (3), with merchants as not installed (8). Any unknown code gives an
     * empty list.
     */
    private List getShowListWithState(int state)
    {
        List showList = new ArrayList();
        int count = orderResponseItems.size();
        for (int i = 0; i < count; i++)
        {
            OrderResponseItem item = (OrderResponseItem) orderResponseItems.get(i);
            int paymentStatus = item.paymentStatus;
            int serviceStatus = item.serviceStatus;
            int shippingStatus = item.shippingStatus;
            Merchants merchants = item.merchants;
            switch (state)
            {
                case 0: // 全部
                    showList.add(item);
                    break;
                case 1:  // 待付款
                    if (paymentStatus == 200)
                    {
                        showList.add(item);
                    }
                    break;
                case 2:// 已付款
                    
                    // Paid but not yet shipped. For example, payment 220, shipping 0 and service 0
                    // qualifies, while the same order with shipping 15 moves to tab 3 or 8.
                    if (serviceStatus != 30 && paymentStatus == 220
                            && shippingStatus != 15)
                    {
                        showList.add(item);
                    }
                    break;
                
                case 3:// 已配送：shippingStatus为15且merchants为空
                    
                    if (serviceStatus != 30
                            && shippingStatus == 15
                            && merchants == null)
                    {
                        AyLog.d("新订单", "merchants 为空");
                        showList.add(item);
                    }
                    break;
                
                case 8: // 未安装：shippingStatus为15且merchants不为空
                    
                    if (serviceStatus != 30
                            && shippingStatus == 15
                            && merchants != null)
                    {
                        AyLog.d("新订单", "merchants 不为空");
                        showList.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
        insertSort(showList, true);
        return showList;
    }
    
    /**
     * Picks the row's status label by checking serviceStatus first, then shipping, then payment,
     * so a completed order reads 已完成 whatever its other fields say. For example, payment 220,
     * shipping 15, service 0 and no merchants gives 已配送. An order that matches no branch gets an
     * empty label.
     */
    private String getOrderStateName(
            OrderResponseItem item)
    {
        String result = "";
        int paymentStatus = item.paymentStatus;
        int serviceStatus = item.serviceStatus;
        int shippingStatus = item.shippingStatus;
        Merchants merchants = item.merchants;
        if (serviceStatus == 30)
        {
            result = "已完成";
        } else
        {
            if (shippingStatus == 15)
            {
                if (merchants == null)
                {
                    result = "已配送";
                } else
                {
                    result = "未安装";
                }
            } else
            {
                if (paymentStatus == 200)
                    result = "待付款";
                else if (paymentStatus == 220)
                    result = "已付款";
            }
        }
        
        return result;
    }
    
    private List getShowListAsState(int state)
    {
        List showList = new ArrayList();
        int count = orderResponseItems.size();
        for (int i = 0; i < count; i++)
        {
            OrderResponseItem item = (OrderResponseItem) orderResponseItems.get(i);
            int status = item.orderStatus;
            if (state == 0)
            {
                showList.add(item);
            } else
            {
                if (status == state)
                {
                    showList.add(item);
                }
            }
        }
        insertSort(showList, true);
        return showList;
    }
    
    /**
     * Sorts the list in place by orderDate parsed as an int, using insertion sort; with isDecrease
     * true the newest date moves to the front. Each new element is swapped leftward until its
     * neighbour is not smaller, and equal dates are never swapped, so their order is kept. Trace
     * with dates 100, 300, 200: i=1 gives 300, 100, 200; i=2 moves 200 past 100 and stops at 300,
     * giving 300, 200, 100. Every orderDate must parse as an int or Integer.parseInt throws.
     */
    private void insertSort(List list, final boolean isDecrease)
    {
        int size = list.size();
        if (size < 2)
            return;
        OrderResponseItem item = null, itemPre = null;
        for (int i = 1; i < size; i++)
        {
            for (int j = i; j > 0; j--)
            {
                item = (OrderResponseItem) list.get(j);
                itemPre = (OrderResponseItem) list.get(j - 1);
                int index = Integer.parseInt(item.orderDate);
                int indexPre = Integer.parseInt(itemPre.orderDate);
                //降序时当前时间大于前一个则交换，升序时小于则交换
                if (isDecrease ? index > indexPre : index < indexPre)
                {
                    OrderResponseItem itemCopy = ((OrderResponseItem) list.get(j));
                    list.set(j, (OrderResponseItem) list.get(j - 1));
                    list.set(j - 1, itemCopy);
                } else
                {
                    break;
                }
                
            }
        }
    }
    
    /**
     * Shows the base module's empty-state layout with the given hint text.
     */
    private void showNoOrder(String hint)
    {
        setNodataDesc(hint);
        showNodataLayout();
    }
    
    /**
     * Swaps in the filtered list, then either creates and attaches the adapter on first use or
     * tells the existing adapter to redraw. The empty-state layout then follows the new list's
     * size.
     */
    private void showListAsState(int state)
    {
        showOrders = getShowListWithState(state);
        if (orderListAdapter == null)
        {
            orderListAdapter = new OrderListAdapter();
            orderListView.setAdapter(orderListAdapter);
        } else
        {
            orderListAdapter.notifyDataSetChanged();
        }
        if (showOrders.size() == 0)
        {
            showNoOrder("暂无订单");
        } else
        {
            hideNodataLayout();
        }
    }
    
    final void notifyList(int state)
    {
        showListAsState(state);
    }
    
    @Override
    public void setAndStart(AyTransaction transaction)
    {
        // currentShowState is static, so without the Meimei reset the tab bar reopens on the
        // filter picked last time. On the Meimei branch no tab bar is built and the list stays on
        // all orders.
        setTitle("订单列表");
        if (CurrentApp.currentAppIsMeimei())
        {
            currentShowState = 0;
        } else
        {
            initHeadView();
        }
        currentLayout.addView(orderListView, params);
        // A fresh adapter replaces any adapter made by an earlier callback. Because it reads
        // showOrders, rows that were already filtered stay visible.
        orderListAdapter = new OrderListAdapter();
        orderListView.setAdapter(orderListAdapter);
    }
    
    class OrderListAdapter extends BaseAdapter
    {
        
        public OrderListAdapter()
        {
        }
        
        /**
         * Fixes the thumbnail strip's height at one icon height.
         */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, goodsIconImgHeight);
        
        @Override
        public int getCount()
        {
            return showOrders.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows keep their child views in a ViewHolder tag, so the lookups run only
            // when a row is first inflated. The cancel button is hidden at that point and is never
            // shown again here.
            ViewHolder viewHolder = null;
            
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,
                        ResourceRegistry.getResourceId("R.layout.shop_order_list"), null);
                viewHolder.orderNumber = (TextView_Login) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.shop_order_number"));
                viewHolder.orderMoney = (TextView_Login) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.shop_order_money"));
                viewHolder.orderTime = (TextView_Login) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.shop_order_time"));
                viewHolder.orderStatus = (TextView_Login) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.shop_order_status"));
                viewHolder.cancel_order = (AyButton) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.shop_order_cancle"));
                viewHolder.orderStatus_title = (TextView_Login) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.shop_order_status_title"));
                viewHolder.orderStatus.setTextColor(ThemeColors.colorBrick);
                
                viewHolder.cancel_order.setVisibility(View.GONE);
                viewHolder.horizontalListView = (HorizontalListView) convertView
                        .findViewById(ResourceRegistry.getResourceId(
                                "R.id.shop_order_icon_list"));
                viewHolder.horizontalListView.setLayoutParams(layoutParams);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
                
            }
            final OrderResponseItem item = (OrderResponseItem) showOrders
                    .get(position);
            // The listener is set again on every bind so that it captures the row's current order.
            // A tap is dropped if AvoidDoubleClick reports a recent click; otherwise the order is
            // passed to the detail screen through the static SubsidyOrderDetails.orderClass before
            // navigating.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!AvoidDoubleClick.clickAble())
                        return;
                    SubsidyOrderDetails.orderClass = item;
                    MousekeTools.displayNextUi(null, null, 100068, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            });
            viewHolder.orderTime.setText(ShopOrder.getStrTime(item.orderDate));
            viewHolder.orderNumber.setText(item.invoiceNumber);
            
            // totalDue is shown as it is, after a ¥ sign.
            viewHolder.orderMoney.setText("¥" + item.totalDue);
            viewHolder.orderStatus.setText(
                    getOrderStateName(item));
            
            AyLog.d("TotalDue", "没有totalDue" + item.totalDue);
            // Each recycled row keeps its own HAdapter, and binding only swaps the product list
            // and redraws. On first use the list is set before setAdapter, because getCount reads
            // products directly.
            if ((viewHolder).hAdapter == null)
            {
                viewHolder.hAdapter = new HAdapter();
                viewHolder.hAdapter.setCurrentGoodsList(item.products);
                viewHolder.horizontalListView.setAdapter(viewHolder.hAdapter);
            } else
            {
                viewHolder.hAdapter.setCurrentGoodsList(item.products);
                viewHolder.hAdapter.notifyDataSetChanged();
            }
            return convertView;
        }
        
    }
    
    /**
     * Shared by both adapters: order rows use the text, button, horizontal list and hAdapter
     * fields, while thumbnail cells use only pis and siv.
     */
    class ViewHolder
    {
        PostImageState pis;
        TextView_Login orderNumber;
        TextView_Login orderTime;
        TextView_Login orderMoney;
        TextView_Login orderStatus;
        TextView_Login orderStatus_title;
        SpotliveImageView siv;
        HorizontalListView horizontalListView;
        HAdapter hAdapter;
        AyButton cancel_order;
    }
    
    /**
     * Feeds one order's products into the row's horizontal list as square thumbnails of
     * goodsIconImgHeight with a small margin on every side. setCurrentGoodsList must be called
     * before the adapter is attached, because getCount dereferences products.
     */
    class HAdapter extends BaseAdapter
    {
        List products;
        BitmapDisplaySize displaySize = new BitmapDisplaySize();
        LinearLayout.LayoutParams layoutParams;
        
        public HAdapter()
        {
            displaySize.setHeight(goodsIconImgHeight);
            displaySize.setWidth(goodsIconImgHeight);
            layoutParams = new LinearLayout.LayoutParams(
                    goodsIconImgHeight, goodsIconImgHeight);
            int margin = (int) MousekeTools.getRightSize(3, 2, 4);
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        
        public void setCurrentGoodsList(List item)
        {
            this.products = item;
        }
        
        @Override
        public int getCount()
        {
            return products.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        ResourceRegistry.getResourceId(
                                "R.layout.user_order_list_h_list_item"),
                        null);
                holder.siv = (SpotliveImageView) convertView.findViewById(
                        ResourceRegistry.getResourceId("R.id.user_order_list_h_img"));
                holder.siv.setLayoutParams(layoutParams);
                convertView.setBackgroundColor(ThemeColors.colorWhite);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Builds the thumbnail address from the product image's id and ts through
            // MousekeTools. It then passes that url to the image view together with the
            // no_image_icone drawable resource.
            ResponseProduct product = (ResponseProduct) products.get(position);
            holder.pis = MousekeTools.getImagePis(
                    product.product.getProductImg().id + "", "0",
                    DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
            String url = MousekeTools.makeMerchantsImageUrl(
                    product.product.getProductImg().ts, holder.pis);
            holder.siv.setImageUrl("true", url, holder.pis, null,
                    ResourceRegistry.getResourceId("R.drawable.no_image_icone"), true);
            return convertView;
        }
    }
}
