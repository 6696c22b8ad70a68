/*
 * Shows merchants near the user in a pull-to-refresh list with a slide view as its header, loading
 * results page by page. setAndStart reads the search distance from the transaction's item, builds
 * the list and sends the first request. Refresh and load-more set currentState and then call
 * getMerchantsNearBy. notifyMerchants then replaces or extends the shown list depending on that
 * state, and afterOperationList closes the matching list indicator.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsSearchTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MM_Merchants_NearBy extends SpotliveModule {

    MMMerchantAdapter mmMerchantAdapter;
    /**
     * Paging mode set before each request and read when its response arrives.
     */
    int currentState = REFRESH;
    private int firstPage = 1;
    private int nextPage = firstPage;
    /**
     * Search distance passed to MerchantsSearchTask; it is replaced by the number taken from the
     * item's option7 when that parses.
     */
    int distance = 50000;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    List showMerchantsList = new ArrayList();
    List allMerchantsList = new ArrayList();

    public MM_Merchants_NearBy(Context context) {
        super(context);
        listView = new RefreshListView(context);
    }

    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);

        // If no item is found, the title is left alone and the default distance is used.
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        if (item != null) {
            setTitle(item.getTitle());
            // Any parse failure leaves the default distance of 50000.
            try {
                distance = Integer.parseInt(MousekeTools.getNumFromString(item.getOption7()));
            } catch (Exception e) {
            }
        }
        initMainlayout();

        // The first load passes false to hideDialog, while refresh and load-more pass true.
        getMerchantsNearBy(false);
    }

    /**
     * Hides the no-data layout after the inherited list update.
     */
    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    /**
     * The slide view is added as a list header, so list positions are offset by the header count
     * in the item click handler.
     */
    private void initMainlayout() {
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        showSlide(true);
        slideViewModule.setAndStart(transaction, context);
        slideLayoutHasShow = true;
        listView.addHeaderView(slideViewModule);

        currentLayout.addView(listView, params);
        // The adapter holds the same showMerchantsList object that later updates fill, and
        // notifyDataSetChanged redraws it.
        mmMerchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
        mmMerchantAdapter.setItems(showMerchantsList);
        listView.setAdapter(mmMerchantAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listView.isRefreshing())
                    return;
                if (showMerchantsList.size() == 0)
                    return;
                // Header rows are subtracted; positions outside showMerchantsList are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= showMerchantsList.size())
                    return;
                Merchants merchants = (Merchants) showMerchantsList.get(position);

                // The chosen merchant's id is stored in the static
                // MMMerchantsDetailsModule.merchantsId before displayNextUi is called.
                MMMerchantsDetailsModule.merchantsId = merchants.getId();
                MousekeTools.displayNextUi(null, null, 100087, "", null, SpotLiveEngine.userInfo, context);
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                currentState = REFRESH;
                getMerchantsNearBy(true);
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                currentState = LoadMore;
                getMerchantsNearBy(true);
            }
        });
        // Consume long clicks on the list
        listView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Requests the page picked by getCurrentPage: firstPage on refresh, nextPage on load-more.
     */
    final void getMerchantsNearBy(boolean hideDialog) {
        MerchantsSearchTask task = new MerchantsSearchTask(context, 0,
                "location", getCurrentPage(), distance);
        task.hideDialog(hideDialog);
        task.setTag(taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String detailData) {
                notifyMerchants(detailData);
            }

            @Override
            public void onFailed(String detailData) {
                // On failure a refresh empties the shown list, while a load-more keeps what is
                // already there.
                switch (currentState) {
                    case REFRESH:
                        showMerchantsList.clear();
                        mmMerchantAdapter.setItems(showMerchantsList);
                        mmMerchantAdapter.notifyDataSetChanged();
                        break;
                    case LoadMore:
                        break;
                }
                afterOperationList();
            }
        });

        task.executeFirst();
    }

    /**
     * Refresh replaces both lists and sets nextPage to 2. Load-more appends to allMerchantsList
     * and advances nextPage only when the page had merchants. For example, 8 new merchants on page
     * 2 move nextPage to 3, while an empty page 2 keeps it at 2.
     */
    final void notifyMerchants(String detailData) {
        List merchants = Merchants.getMerchants(detailData);
        switch (currentState) {
            case REFRESH:
                allMerchantsList.clear();
                showMerchantsList.clear();
                for (Object obj : merchants) {
                    Merchants ms = (Merchants) obj;
                    showMerchantsList.add(ms);
                    allMerchantsList.add(ms);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (Object obj : merchants)
                    allMerchantsList.add(obj);
                if (merchants.size() > 0) {
                    nextPage++;
                    showMerchantsList.clear();
                    for (Object obj : allMerchantsList)
                        showMerchantsList.add(obj);
                }
                break;
        }
        mmMerchantAdapter.setItems(showMerchantsList);
        mmMerchantAdapter.notifyDataSetChanged();
        afterOperationList();
    }

    /**
     * Skips everything when listView is null; otherwise REFRESH completes the pull header and
     * LoadMore hides the footer.
     */
    final void afterOperationList() {
        if (listView != null) {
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
        int page = 0;
        switch (currentState) {
            case REFRESH:
                page = firstPage;
                break;
            case LoadMore:
                page = nextPage;
                break;
        }
        return page;
    }

    private void checkData() {
        if (showMerchantsList.size() == 0) {

        } else {

        }
    }
}
