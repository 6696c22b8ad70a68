/*
 * Shows a paged, pull-to-refresh list of withdrawal records fetched from the wallet credit
 * endpoint. setAndStart attaches the list and adapter and loads page 1. The refresh and load-more
 * listeners set currentState, then call getDetails, whose callback goes to notifyPayMent.
 * notifyPayMent merges the parsed rows into payMents according to currentState, advances nextPage,
 * toggles the empty-state layout and closes the list's refresh or footer indicator.
 * PaymentDetailsAdapter reads the same payMents list, so every change is followed by
 * notifyDataSetChanged.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WLSJCashRecord extends SpotliveModule {
    PaymentDetailsAdapter detailsAdapter;
    Task_Body_JsonEntity task_Body_JsonEntity;
    /**
     * Row text size is 2 below the window title size, and the secondary order-number and time
     * fields are 2 smaller again.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 2;

    /**
     * Either REFRESH or LoadMore. It decides which page is requested and how the response is
     * merged, so it must be set before each getDetails call.
     */
    int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * Next page to request on load-more. A refresh resets it to firstPage + 1, and each non-empty
     * load-more advances it by one.
     */
    private int nextPage = firstPage;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    /**
     * True when the last response held at least one record. When it is false, a load-more gesture
     * only hides the footer and sends no request.
     */
    boolean canLoadMore = false;

    public WLSJCashRecord(Context context) {
        super(context);
        listView = new RefreshListView(context);
        payMents = new ArrayList();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("提现记录");
        currentLayout.addView(listView, params);

        detailsAdapter = new PaymentDetailsAdapter(context);
        listView.setAdapter(detailsAdapter);
        // Initial load with currentState still REFRESH, so page 1 is fetched.
        getDetails(false);

        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                if (canLoadMore) {
                    currentState = LoadMore;
                    getDetails(true);
                } else {
                    listView.hideFooterView();
                }
            }
        });

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentState = REFRESH;
                getDetails(true);
            }
        });
    }

    List payMents;

    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
            default:
                break;
        }
        return currentPage;
    }

    final void getDetails(boolean showDialog) {
        task_Body_JsonEntity = new Task_Body_JsonEntity(context);
        // getCurrentPage picks the page from currentState. For example, load-more after two
        // successful pages builds "?page=3&op=PAYREQ&sort=ASC".
        String url = DalratorConfSetting.CR_wallet_credit + "?page=" + getCurrentPage() + "&op=PAYREQ&sort=ASC";
        // The initial load passes false and both listeners pass true.
        task_Body_JsonEntity.hideDialog(showDialog);
        task_Body_JsonEntity.setRequestUrl(url, null);
        task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                notifyPayMent(result);
            }

            @Override
            public void onFailed(String error_message) {
            }
        });
        task_Body_JsonEntity.execute();
    }

    /**
     * Expects a JSON array of two-element arrays, read as [time, name]. Inner arrays of any other
     * length are skipped.
     */
    private List getPayMentList(String result) {
        List payMentList = new ArrayList();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONArray jsonArray = array.getJSONArray(i);
                PayMentDetails payMent = new PayMentDetails();
                if (jsonArray.length() == 2) {
                    payMent.time = jsonArray.getString(0);
                    payMent.name = jsonArray.getString(1);
                    payMentList.add(payMent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payMentList;
    }

    final void notifyPayMent(String result) {
        try {
            List temp = new ArrayList();
            temp = getPayMentList(result);
            // Set on refresh as well, so an empty first page also disables load-more until the
            // next refresh.
            canLoadMore = temp.size() > 0;
            switch (currentState) {
                case REFRESH:
                    // Refilled in place because the adapter reads this same list. After a refresh
                    // of page 1, the next load-more asks for page 2.
                    payMents.clear();
                    for (int i = 0, len = temp.size(); i < len; i++) {
                        payMents.add(temp.get(i));
                    }
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    // An empty page leaves nextPage unchanged. Example: pages 1 and 2 return 3 and
                    // 2 rows, giving 5 records and nextPage 3. Page 3 then returns 0 rows, so
                    // nextPage stays 3 and canLoadMore turns false.
                    if (temp.size() > 0) {
                        nextPage = nextPage + 1;
                        for (int i = 0, len = temp.size(); i < len; i++) {
                            payMents.add(temp.get(i));
                        }

                    }
                    break;
                default:
                    break;
            }
            // The empty-state message shows only when no records are held at all, not when a
            // load-more page alone comes back empty.
            if (payMents.size() == 0) {
                whenNoData();
            } else {
                hideNodataLayout();
            }
            detailsAdapter.notifyDataSetChanged();
            // Ends whichever indicator the current gesture opened, matching the state used for the
            // request.
            afterOperationList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void whenNoData() {
        showNodataLayout();
        setNodataDesc("暂无记录");
    }

    private void afterOperationList() {
        if (null != listView) {
            switch (currentState) {
                case REFRESH:
                    listView.onRefreshComplete();
                    break;
                case LoadMore:
                    listView.hideFooterView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parsing fills only time and name, so orderNumber and money stay null, and their views are
     * hidden in the adapter.
     */
    class PayMentDetails {
        public String orderNumber;// 订单号
        public String time;
        public String name;
        public String money;
    }

    class PaymentDetailsAdapter extends BaseAdapter {
        Context context;

        public PaymentDetailsAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return payMents.size();
        }

        @Override
        public Object getItem(int position) {
            return payMents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.wlsj_payment"),
                        null);
                holder.name = (TextView_Login) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_name"));
                holder.money = (TextView_Login) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_money"));
                holder.orderNumber = (TextView_Login) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_order"));
                holder.time = (TextView_Login) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_time"));

                // The money and order-number views are hidden once when a row is inflated and
                // never filled, so recycled rows keep them hidden.
                holder.money.setVisibility(View.GONE);
                holder.orderNumber.setVisibility(View.GONE);

                holder.name.setTextSize(txtSize);
                holder.money.setTextSize(txtSize);
                holder.orderNumber.setTextSize(txtSize - 2);
                holder.time.setTextSize(txtSize - 2);
                holder.orderNumber.setTextColor(Color.GRAY);
                holder.time.setTextColor(Color.GRAY);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PayMentDetails details = (PayMentDetails) payMents.get(position);

            holder.name.setText(details.name);
            // The raw time string from the record is converted by ShopOrder.getStrTime before it
            // is displayed.
            holder.time.setText(ShopOrder.getStrTime(details.time));
            return convertView;
        }
    }

    class ViewHolder {
        TextView_Login time;
        TextView_Login orderNumber;
        TextView_Login money;
        TextView_Login name;
    }

}
