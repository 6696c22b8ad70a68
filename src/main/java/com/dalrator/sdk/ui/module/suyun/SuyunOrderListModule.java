/*
 * Shows orders in a pull-to-refresh list, fetching them through one of two tasks chosen by
 * SuyunServiceOrderDetailsModule.isSiji(). Both success paths parse the response as a JSON object
 * whose values are order strings. They rebuild the module's list, which the adapter shares and
 * re-sorts, toggle the empty-state layout and end the refresh indicator. On resume, orders are
 * fetched only after the login check passes and while the static Just_submit_an_order flag is
 * true. setAndStart must run before any fetch, because the callbacks use listAdapter.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrdersTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SuyunOrderListModule extends SpotliveModule {

    /**
     * Owned here and handed by reference to the adapter; the fetch callbacks clear and refill this
     * same object.
     */
    List orderResponseItems;
    /**
     * Static, so shared by every instance; each successful response sets it false, after which
     * resuming no longer fetches, while pull-to-refresh still does.
     */
    public static boolean Just_submit_an_order = true;
    String noDataDesc = "暂无订单";
    SubsidyGetOrdersTask getOrdersTask;
    SuyunOperationOrderTask suyunOperationOrderTask;
    SuyunOrderListAdapter listAdapter;

    public SuyunOrderListModule(Context c) {
        super(c);
        listView = new RefreshListView(c);

        // Height is scaled by getRightSize from a base of 16; alpha 25 out of 255 keeps the gray
        // divider faint.
        int divideH = (int) MousekeTools.getRightSize(16, 0, 0);
        ColorDrawable divideColor = new ColorDrawable(Color.GRAY);
        divideColor.setAlpha(25);
        listView.setDivider(divideColor);
        listView.setDividerHeight(divideH);
        if (orderResponseItems == null) {
            orderResponseItems = new ArrayList<OrderResponseItem>();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        if (listView != null) {
            listView.setHeaderDividersEnabled(false);
        }
        if (CurrentApp.currentAppIsShunfengche()) {
            mustLogin = true;
        }
        setNodataDesc(noDataDesc);
        item = MousekeTools
                .getItemFromItemId(transaction.getTransactionId(),
                        transaction.getParentId());
        if (item != null) {
            setTitle(item.getTitle());
        }
        currentLayout.addView(listView, params);

        listAdapter =
                new SuyunOrderListAdapter(context);
        // The list is still empty here; rows appear once getOrders refills it and notifies the
        // adapter.
        listAdapter.setOrderList(orderResponseItems);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders();
            }
        });
    }

    final void checkHasOrders() {
        if (orderResponseItems.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc(noDataDesc);
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        MousekeTools.stopAsyncTask(getOrdersTask);
    }

    @Override
    public void spotliveOnResume() {
        // A failed fetch leaves the flag true, so the next resume tries again.
        if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
            showLoginUi();
        } else {
            hideLoginUi();
            if (Just_submit_an_order) {
                getOrders();
            }
        }
    }

    final void getOrders() {
        if (SuyunServiceOrderDetailsModule.isSiji()) {
            suyunOperationOrderTask =
                    new SuyunOperationOrderTask(context, null,
                            "tasks", null);
            suyunOperationOrderTask
                    .setResponseListener(new BaseTask.ResponseListener() {
                        @Override
                        public void onSuccess(String data) {
                            // Cleared before parsing, so a response that fails to parse also stops
                            // automatic re-fetching on resume.
                            Just_submit_an_order = false;
                            try {
                                // If data is not a JSON object, this throws before clear, so the
                                // previous orders stay in the list.
                                JSONObject jsonObject = new JSONObject(data);
                                // Each value string becomes an OrderResponseItem and null results
                                // are skipped; the displayed order comes from the adapter's date
                                // sort, not key order.
                                Iterator iterator = jsonObject.keys();
                                orderResponseItems.clear();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    OrderResponseItem orderResponseItem =
                                            OrderResponseItem
                                                    .getOrderResponseItem(jsonObject
                                                            .getString(key));
                                    if (null != orderResponseItem) {
                                        orderResponseItems.add(orderResponseItem);
                                    }
                                }
                                // The same list object is passed again, so this only re-sorts it
                                // before notifyDataSetChanged redraws the rows.
                                listAdapter.setOrderList(orderResponseItems);
                                listAdapter.notifyDataSetChanged();
                                checkHasOrders();
                                listView.onRefreshComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                checkHasOrders();
                                listView.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onFailed(String data) {
                            // Failure leaves the current orders untouched and only ends the
                            // refresh and updates the empty state.
                            listView.onRefreshComplete();
                            checkHasOrders();
                        }
                    });
            suyunOperationOrderTask.execute();
        } else {
            // Same parsing as the other branch; this task's failure callback carries no data, and
            // only this task is kept in the field that ayRecycle stops.
            getOrdersTask = new SubsidyGetOrdersTask(context);
            getOrdersTask
                    .setGetSubsidyOrderListener(new SubsidyGetOrdersTask.GetSubsidyOrderListener() {
                        @Override
                        public void onSuccess(String data) {
                            Just_submit_an_order = false;
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                Iterator iterator = jsonObject.keys();
                                orderResponseItems.clear();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    OrderResponseItem orderResponseItem =
                                            OrderResponseItem
                                                    .getOrderResponseItem(jsonObject
                                                            .getString(key));
                                    if (null != orderResponseItem) {
                                        orderResponseItems.add(orderResponseItem);
                                    }
                                }
                                listAdapter.setOrderList(orderResponseItems);
                                listAdapter.notifyDataSetChanged();
                                checkHasOrders();
                                listView.onRefreshComplete();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                checkHasOrders();
                                listView.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onFailed() {
                            checkHasOrders();
                            listView.onRefreshComplete();
                        }
                    });
            getOrdersTask.execute();
        }
    }
}
