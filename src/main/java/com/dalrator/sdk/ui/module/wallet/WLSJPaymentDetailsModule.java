/*
 * Shows the signed-in user's credit history as a list that supports pull-to-refresh and load-more.
 * setAndStart wires a RefreshListView to an inner adapter and requests the first page. getDetails
 * builds a paged request, and its success callback hands the body to notifyPayMent, which parses
 * it with getPayMentList and then replaces or extends the shared payMents list. Both the page
 * number and the merge mode come from currentState, so each listener sets currentState before it
 * calls getDetails.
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

public class WLSJPaymentDetailsModule extends SpotliveModule {

    public WLSJPaymentDetailsModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        payMents = new ArrayList();
    }

    /**
     * Computed once per instance from the configured title size. Name uses it as is, and the
     * secondary text uses it minus 2.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 2;
    List payMents;
    PaymentDetailsAdapter detailsAdapter;
    /**
     * notifyPayMent reads this when the response arrives, not when the request was sent, so it
     * decides both the page asked for and whether the list is replaced or extended.
     */
    int currentState = REFRESH;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    private int firstPage = 1;
    /**
     * After a refresh this becomes firstPage + 1. Each non-empty load-more page then adds 1. For
     * example, a refresh sets it to 2, and one successful load-more makes it 3.
     */
    private int nextPage = firstPage;
    /**
     * Stays false until the first response arrives, so a load-more gesture before then only hides
     * the footer.
     */
    boolean canLoadMore = false;
    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("收支明细");
        currentLayout.addView(listView, params);
        detailsAdapter = new PaymentDetailsAdapter(context);
        listView.setAdapter(detailsAdapter);
        // The first load passes false, so the task's dialog is not suppressed. Refresh and
        // load-more pass true.
        getDetails(false);
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadingMore() {
                // An empty previous page sets canLoadMore to false, so further scrolling only
                // hides the footer and sends no request.
                if (canLoadMore) {
                    currentState = LoadMore;
                    getDetails(true);
                } else listView.hideFooterView();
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
    /**
     * REFRESH always asks for firstPage and LoadMore asks for nextPage. Any other state yields
     * page 0.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
        case REFRESH:
            currentPage = firstPage;
            break;
        case LoadMore:
            currentPage = nextPage;
        default:
            break;
        }
        return currentPage;
    }

    final void getDetails(boolean hideDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // With nextPage at 3 in the LoadMore state, the query becomes ?page=3&op=credit&sort=ASC
        // appended to the configured wallet URL.
        String url = DalratorConfSetting.CR_wallet_credit + "?page=" + getCurrentPage() + "&op=credit&sort=ASC";
        task.hideDialog(hideDialog);
        task.setRequestUrl(url, null);
        task.setResponseListener(new BaseTask.ResponseListener() {
            
            @Override
            public void onSuccess(String s) {
                notifyPayMent(s);
            }
            
            @Override
            public void onFailed(String statusCode) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Expects a JSON array of arrays, where each inner array holds [time, name]. Rows of any other
     * length are skipped. For example, [["t1","a"],["t2"]] yields one item.
     */
    private List getPayMentList(String jsonString) {
        List list = new ArrayList();
        try {
            JSONArray mainArray = new JSONArray(jsonString);
            int mainLength = mainArray.length();
            JSONArray mainItem;
            PayMentDetails item;
            for (int i = 0; i < mainLength; i++) {
                mainItem = mainArray.getJSONArray(i);
                item = new PayMentDetails();
                int length = mainItem.length();
                if (length == 2) {
                    item.time = mainItem.getString(0);
                    item.name = mainItem.getString(1);
                    list.add(item);
                }
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    final void notifyPayMent(String result) {
        try {
            List temp = new ArrayList();
            List tempList = getPayMentList(result);
            // Any non-empty page, including a refresh page, re-enables load-more. An empty page
            // disables it.
            canLoadMore = tempList.size() > 0;
            switch (currentState) {
            case REFRESH:
                payMents.clear();
                for (Object object : tempList)
                    payMents.add(object);
                // A refresh always resets paging, so the next load-more asks for page 2 even if
                // several pages had been loaded before.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                // An empty load-more page leaves nextPage unchanged, so the same page number would
                // be requested again if load-more were re-enabled.
                if (tempList.size() > 0) {
                    nextPage++;
                    for (Object object : tempList)
                        payMents.add(object);
                }
                break;
            default:
                break;
            }

            // The check uses the merged list, not the new page, so the no-data view appears only
            // when nothing at all is loaded.
            if (payMents.size() == 0) whenNoData();
            else hideNodataLayout();

            detailsAdapter.notifyDataSetChanged();
            // Ends whichever progress indicator started the request: refresh completion for
            // REFRESH and the footer for LoadMore.
            if (listView != null) afterOperationList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void whenNoData() {
        showNodataLayout();
        setNodataDesc("暂无记录");
    }

    private void afterOperationList() {
        switch (currentState) {
        case REFRESH:
            listView.onRefreshComplete();
            break;
        case LoadMore:
            listView.hideFooterView();
        default:
            break;
        }
    }
    /**
     * The parser fills only time and name, and the row view shows only those two fields.
     */
    class PayMentDetails {

        public String name;
        public String money;
        public String orderNumber;
        public String time;

    }

    /**
     * Reads payMents directly, so notifyPayMent must call notifyDataSetChanged after every change
     * to that list.
     */
    class PaymentDetailsAdapter extends BaseAdapter {

        Context context;

        public PaymentDetailsAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return payMents.size();
        }

        public Object getItem(int position) {
            return payMents.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Row views are inflated and styled once, then recycled through the ViewHolder tag. Money
         * and order number are hidden on creation, and only name and time are rebound for each
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.wlsj_payment"), null);
                viewHolder.name = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_name"));
                viewHolder.money = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_money"));
                viewHolder.orderNumber = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_order"));
                viewHolder.time = (TextView_Login) convertView.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_payment_time"));

                viewHolder.money.setVisibility(View.GONE);
                viewHolder.orderNumber.setVisibility(View.GONE);
                
                viewHolder.name.setTextSize(txtSize);
                viewHolder.money.setTextSize(txtSize);
                viewHolder.orderNumber.setTextSize(txtSize - 2);
                viewHolder.time.setTextSize(txtSize - 2);

                viewHolder.orderNumber.setTextColor(Color.GRAY);
                viewHolder.time.setTextColor(Color.GRAY);
                
               
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PayMentDetails paymentDetails = (PayMentDetails) payMents.get(position);
            viewHolder.name.setText(paymentDetails.name);
            // The raw time string is converted for display by ShopOrder.getStrTime.
            viewHolder.time.setText(ShopOrder.getStrTime(paymentDetails.time));
            return convertView;
        }
    }
    class ViewHolder {

        TextView_Login name;
        TextView_Login money;
        TextView_Login orderNumber;
        TextView_Login time;

    }
}
