/*
 * Runs a keyword product search and shows the results in a pull-to-refresh list with paging. Each
 * trigger sets currentState first and then calls sendSearchRequest. That state picks the page to
 * request and decides whether the response replaces the list or is appended to it. The search
 * button, typing in the text field, pull-to-refresh and load-more all trigger a search.
 * MerchantsTask fetches the data, notifyMerchants parses it into the two lists, and
 * afterOperationList then closes the refresh or footer indicator and sets the title from the
 * result count.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMSearchProductModule extends SpotliveModule {
    /**
     * Paging mode read by getCurrentPage, notifyMerchants and afterOperationList; it is set just
     * before each request and read again when the response arrives.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    int currentState = REFRESH;
    private RelativeLayout searchHeaderView;
    private RelativeLayout searchLayout;
    private AyEditText search_editText;
    AyButton searchBtn;
    /**
     * REFRESH always asks for this page; a successful refresh sets nextPage to firstPage + 1.
     */
    private int firstPage = 1;

    private int nextPage = firstPage;
    /**
     * A quarter and an eightieth of the screen width, e.g. 270 and 13 pixels on a 1080-pixel-wide
     * screen.
     */
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

    MMMerchantsProductAdapter productAdapter;
    /**
     * showProductList is what the adapter displays, and allProductList accumulates every page
     * loaded since the last refresh.
     */
    List showProductList = new ArrayList();
    List allProductList = new ArrayList();

    public MMSearchProductModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
    }

    /**
     * Registers the search field and header in the inherited allViewsInLayout list and drops the
     * list view; afterOperationList checks listView for null, so callbacks that arrive after this
     * skip the list updates.
     */
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(search_editText);
        allViewsInLayout.add(searchHeaderView);
        if (listView != null) {
            listView = null;
        }
    }

    /**
     * Builds a square drawable whose side comes from title_height * 9 / 20 scaled by getRightSize;
     * setCompoundDrawables only draws a drawable whose bounds are set, which is why setBounds is
     * called here.
     */
    private Drawable initDrawable(Context context, int resid) {
        int w = (int) MousekeTools.getRightSize(
                DalratorConfSetting.title_height * 9 / 20, 0, 0);
        Drawable searchIcon = context.getResources().getDrawable(resid);
        searchIcon.setBounds(0, 0, w, w);
        return searchIcon;
    }

    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        setTitle(getResources().getString(
                ResourceRegistry.getResId("R.string.mySearch")));
        // The header must be inflated before searchLayout, search_editText and searchBtn are
        // looked up inside it.
        searchHeaderView = (RelativeLayout) RelativeLayout.inflate(context,
                ResourceRegistry.getResId("R.layout.search_header_view"), null);
        searchLayout = (RelativeLayout) findViewById(searchHeaderView,
                ResourceRegistry.getResId("R.id.search_layout"));
        // The header is added to currentLayout before the list, at three quarters of the title
        // height.
        currentLayout.addView(
                searchHeaderView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        DalratorConfSetting.title_height * 3 / 4));
        currentLayout.addView(listView, params);
        listView.setSelector(ResourceRegistry.getResId("R.color.transparent"));
        search_editText = (AyEditText) searchHeaderView
                .findViewById(ResourceRegistry.getResId("R.id.search_edit_header_view"));
        search_editText.setEnabled(true);
        search_editText
                .setCompoundDrawables(
                        initDrawable(context,
                                ResourceRegistry.getResId("R.drawable.search_icon_gray")),
                        null, null, null);

        searchBtn = (AyButton) findViewById(searchHeaderView,
                ResourceRegistry.getResId("R.id.search_btn"));
        searchLayout.setBackgroundResource(ResourceRegistry.getResId("R.drawable.bg_white_bian_gray_pad_2dp"));
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setText("搜索");
        searchBtn.setBackGroundResource(ResourceRegistry.getResId("R.drawable.bg_search_btn"), ResourceRegistry.getResId("R.drawable.bg_search_btn"), Color.GRAY, ThemeColors.colorWhite);
        // A button tap passes true as the first argument, so tapping again with unchanged text
        // sends no new request.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canClick = AvoidDoubleClick.clickAble();
                if (!canClick) {
                    return;
                }
                // A new search always starts again from the first page.
                currentState = REFRESH;
                sendSearchRequest(true, true);
            }
        });
        productAdapter = new MMMerchantsProductAdapter(context);
        listView.setAdapter(productAdapter);
        int pad = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        search_editText.setPadding(pad, 0, pad, 0);
        // Each text change sends a REFRESH search with false as the first argument, so it is not
        // skipped even when the text matches the last request.
        search_editText
                .setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {
                    @Override
                    public void onEditTextChange() {
                        currentState = REFRESH;
                        sendSearchRequest(false, true);
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                boolean canClick = AvoidDoubleClick.clickAble();
                if (!canClick) {
                    return;
                }
                if (listView.isRefreshing())
                    return;
                // Positions from the list include header rows, so the header count is subtracted;
                // indexes outside showProductList are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= showProductList.size())
                    return;
                MerchantsProduct product = (MerchantsProduct) showProductList
                        .get(position);
                MMtools.displayMMProductDetails(context, product);
            }
        });
        // Hides the soft keyboard when the list is flung.
        listView.setOnFlingListener(new RefreshListView.OnFlingListener() {
            @Override
            public void onFling() {
                MousekeTools.hideSoftInputWindow(context);
            }
        });

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                currentState = REFRESH;
                sendSearchRequest(false, true);
            }
        });
        // Load-more requests nextPage; sendSearchRequest still requires non-empty text in the
        // search field.
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                currentState = LoadMore;
                sendSearchRequest(false, true);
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

    private String lastKeyWords;

    /**
     * Empty text sends nothing: afterOperationList only closes the indicator and sets the title,
     * and the rows already shown stay. With crad true, text equal to lastKeyWords is dropped. For
     * example, tapping the button twice on "rose" sends one request, while a refresh with "rose"
     * still sends one.
     */
    final void sendSearchRequest(boolean crad, boolean showProgressDialog) {
        String keyWords = search_editText.getText().toString();
        if (keyWords.equals("")) {
            afterOperationList();
            return;
        }
        if (lastKeyWords != null && lastKeyWords.equals(keyWords) && crad) {
            return;
        }
        lastKeyWords = keyWords;
        getMerchantsByKeyWords(showProgressDialog, keyWords);
    }

    /**
     * The showProgressDialog value from sendSearchRequest arrives here as hideDialog and is handed
     * to task.hideDialog unchanged; the page number comes from the current mode.
     */
    private void getMerchantsByKeyWords(boolean hideDialog, String keyWords) {
        MerchantsTask task = new MerchantsTask("" + transaction.getTransactionId(),
                7, keyWords, getCurrentPage(),
                context);
        task.setTag(taskTag);
        task.hideDialog(hideDialog);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onSuccess(String detailData) {
                notifyMerchants(detailData);
            }

            @Override
            public void onFailed() {
                // A failed refresh empties the list, while a failed load-more keeps the rows
                // already shown.
                if (currentState == REFRESH) {
                    showProductList.clear();
                    productAdapter.setMdatas(showProductList);
                    productAdapter.notifyDataSetChanged();
                }
                afterOperationList();
            }

            @Override
            public void onStart() {
                // Temporary title during the request; checkData replaces it once
                // afterOperationList runs.
                setTitle("搜索中...");
            }
        });
        task.executeFirst();
    }

    /**
     * Products are read from the "options" string of the response, or from an empty string when
     * that key is absent.
     */
    final void notifyMerchants(String detailData) {
        try {
            JSONObject jsonObject = new JSONObject(detailData);
            List merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.has("options") ? jsonObject
                    .getString("options") : "");
            switch (currentState) {
                case REFRESH:
                    allProductList.clear();
                    showProductList.clear();
                    for (Object obj : merchantsProducts) {
                        MerchantsProduct puct = (MerchantsProduct) obj;
                        showProductList.add(puct);
                        allProductList.add(puct);
                    }
                    // After a refresh the next load-more asks for page 2.
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    for (Object obj : merchantsProducts)
                        allProductList.add(obj);
                    // nextPage only advances when a page returns items. For example, page 2 with
                    // 10 items moves it to 3, and an empty page 3 leaves it at 3, so the next
                    // load-more asks for page 3 again.
                    if (merchantsProducts.size() > 0) {
                        nextPage++;
                        showProductList.clear();
                        for (Object obj : allProductList)
                            showProductList.add(obj);
                    }
                    break;
            }
            productAdapter.setMdatas(showProductList);
            productAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            switch (currentState) {
                case REFRESH:
                    showProductList.clear();
                    productAdapter.setMdatas(showProductList);
                    productAdapter.notifyDataSetChanged();
                    break;
                case LoadMore:
                    break;
            }
        }
        // Runs on both success and parse failure, so the refresh header or load-more footer is
        // always closed.
        afterOperationList();
    }

    /**
     * The mode decides which indicator to close: onRefreshComplete for REFRESH, hideFooterView for
     * LoadMore.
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

    /**
     * Sets the title to "无搜索结果" when no rows are shown and to "搜索" otherwise.
     */
    private void checkData() {
        if (showProductList.size() == 0) {
            setTitle("无搜索结果");
        } else {
            setTitle("搜索");
        }
    }
}
