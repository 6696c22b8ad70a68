/*
 * Shows a paged, pull-to-refresh list of merchants fetched with MerchantsTask for the item
 * resolved from the current transaction. setAndStart finds the item, builds the list and requests
 * the first page. The refresh and load-more listeners set currentState before calling
 * getMerchantsList, and that state picks both the page requested and how notifyMerchants merges
 * the response. Parsed merchants go into allwMerchantsList and showMerchantsList and are pushed to
 * the adapter, then afterOperationList closes the header or footer and toggles the no-data layout;
 * a failed request goes straight to afterOperationList.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MM_Merchants_SearchForKeyWord extends SpotliveModule {
    MMMerchantAdapter mmMerchantAdapter;
    MerchantsTask getMerchants;
    /**
     * Starts as REFRESH, so the first request from setAndStart asks for firstPage and replaces
     * both lists.
     */
    int currentState = REFRESH;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    int iconWidth;
    int layoutPad;
    List showMerchantsList;
    /**
     * Collects every merchant loaded across pages; showMerchantsList is the list the adapter
     * holds.
     */
    List allwMerchantsList;
    private int firstPage = 1;
    /**
     * The page a load-more asks for: a refresh sets it to firstPage + 1 (2), and each non-empty
     * load-more adds one, so two of them bring it to 4.
     */
    private int nextPage = firstPage;

    public MM_Merchants_SearchForKeyWord(Context context) {
        super(context);
        listView = new RefreshListView(context);
        // Integer division of screen width, e.g. 1080 px gives an icon width of 270 and padding of
        // 13.
        iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        showMerchantsList = new ArrayList();
        allwMerchantsList = new ArrayList();
    }

    @Override
    public void setAndStart(AyTransaction t) {
        this.transaction = t;
        item = MousekeTools
                .getItemFromItemId(t.getTransactionId(), t.getParentId());
        // With no matching item the title stays unset, and getMerchantsList only updates the
        // no-data layout.
        if (item != null) {
            setTitle(item.getTitle());
        }
        initMainlayout();
        // Passes false to hideDialog for the first load; refresh and load-more pass true.
        getMerchantsList(false);
    }

    private void initMainlayout() {
        currentLayout.addView(listView, params);
        mmMerchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
        // The adapter gets showMerchantsList itself, so later clears and adds in notifyMerchants
        // are what the list shows.
        mmMerchantAdapter.setItems(showMerchantsList);
        listView.setAdapter(mmMerchantAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (listView.isRefreshing())
                    return;
                // The position counts header views, so with one header, position 3 is index 2;
                // taps on headers or past the data are ignored.
                int index = arg2 - listView.getHeaderViewsCount();
                if (index < 0 || index >= showMerchantsList.size())
                    return;
                // The merchant id goes to the details screen through a static field, so it must be
                // set before displayNextUi.
                MMMerchantsDetailsModule.merchantsId = ((Merchants) showMerchantsList.get(index)).getId();
                MousekeTools.displayNextUi(null, null, 100087, "", null, SpotLiveEngine.userInfo, context);
            }
        });

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentState = REFRESH;
                getMerchantsList(true);
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                currentState = LoadMore;
                getMerchantsList(true);
            }
        });
        listView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long clicks on the list.
                return true;
            }
        });
    }

    final void getMerchantsList(boolean hide) {
        // Without an item there is nothing to send, so only the no-data check runs.
        if (item == null) {
            checkData();
            return;
        }
        // getCurrentPage reads currentState, so callers must set it before calling this method.
        getMerchants = new MerchantsTask(transaction.getTransactionId() + "", 4, item.getOption7(), getCurrentPage(), context);
        getMerchants.setTag(taskTag);
        getMerchants.hideDialog(hide);
        getMerchants.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                notifyMerchants(response);
            }

            @Override
            public void onFailed(String reason) {
                // On failure both lists stay as they were; only the header or footer is closed.
                afterOperationList();
            }
        });
        getMerchants.executeFirst();
    }

    private void checkData() {
        if (showMerchantsList.size() == 0) {
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
    }

    final void notifyMerchants(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            // A response with no "options" key passes an empty string to Merchants.getMerchants.
            List dataList = Merchants.getMerchants(jsonObject.has("options") ? jsonObject.getString("options") : "");
            switch (currentState) {
                case REFRESH:
                    allwMerchantsList.clear();
                    showMerchantsList.clear();
                    for (Merchants temp : (List<Merchants>) dataList) {
                        showMerchantsList.add(temp);
                        allwMerchantsList.add(temp);
                    }
                    // Set even when the refresh returned no merchants.
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    for (Merchants temp : (List<Merchants>) dataList) {
                        allwMerchantsList.add(temp);
                    }
                    // After an empty load-more page nextPage is unchanged, so the next load-more
                    // requests the same page again; the shown list is rebuilt only when new
                    // merchants arrived.
                    if (dataList.size() > 0) {
                        ++nextPage;
                        showMerchantsList.clear();
                        for (Merchants temp : (List<Merchants>) allwMerchantsList) {
                            showMerchantsList.add(temp);
                        }
                    }
                    break;
                default:
                    break;
            }
            mmMerchantAdapter.setItems(showMerchantsList);
            mmMerchantAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        afterOperationList();
    }

    final void afterOperationList() {
        if (listView != null) {
            // Closes whichever indicator started this request, so currentState must not change
            // while a request is running.
            switch (currentState) {
                case REFRESH:
                    listView.onRefreshComplete();
                    break;
                case LoadMore:
                    listView.hideFooterView();
                    break;
            }
            checkData();
        }
    }

    private int getCurrentPage() {
        // Returns 0 if currentState is neither REFRESH nor LoadMore.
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
}
