/*
 * Shows a two-column staggered waterfall of merchant goods that match the current item and the car
 * the user has selected locally, loading more pages when the list is scrolled to the bottom.
 * setAndStart drives the whole flow: it reads the selected car, builds the layout and adapter,
 * looks up the item, then getCategoryData builds a keyword string and runs a MerchantsTask whose
 * JSON result is parsed into products and pushed into the adapter. The scroll listener starts a
 * second MerchantsTask keyed on the lowest product priority seen so far, guarded by isRequesting
 * so only one page request runs at a time.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsWaterfallModule extends SpotliveModule {
    private RecyclerView mRecyclerView;
    /**
     * Column count for the staggered grid; the scroll listener reads indexes 0 and 1 of the
     * per-column positions, so it needs at least two columns.
     */
    private int waterfallColumn = 2;

    public SearchGoodsWaterfallModule(Context context) {
        super(context);
    }

    private LinearLayout waterfallLayout;
    SearchGoodsWaterAdapter goodsAdapter;
    LinearLayout loadingLayout;

    /**
     * The order matters: transaction must be set before getCategoryData reads its id,
     * initSelectCar must run before getSearchGoodsType uses selectCar, and initMainLayout must
     * create goodsAdapter before the task's onSuccess can fill it.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        initSelectCar();
        getSearchGoodsType();
        initMainLayout();
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        getCategoryData(item);
    }

    /**
     * Uses the item loaded in setAndStart, so resume must come after setAndStart.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        setTitle(item.getTitle());
    }

    /**
     * Stops both the first-page task and the load-more task that this module may have started.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        MousekeTools.stopAsyncTask(loadMore);
        MousekeTools.stopAsyncTask(mt);
    }

    private SaveLocalCarInfo selectCar;
    private List selectKinds;

    /**
     * selectCar stays null when no car is saved locally, which getSearchGoodsType treats as "no
     * kinds".
     */
    private void initSelectCar() {
        List localCarsList = SaveLocalCarInfo.getLocalCarsList(context);
        if (localCarsList.size() > 0) {
            selectCar = SaveLocalCarInfo.getSelectCars(localCarsList);
        }
    }

    /**
     * 获取所要搜索的商品的种类
     */
    private void getSearchGoodsType() {
        if (null == selectKinds) {
            selectKinds = new ArrayList();
        }
        if (selectCar != null) {
            // A kinds value of "a;b" adds two entries, "a" and "b"; empty segments between
            // separators are kept as empty strings.
            String[] kinds = selectCar.kinds.split(";");
            for (String string : kinds) {
                selectKinds.add(string);
            }

        }
    }

    /**
     * 获取要搜索的关键字
     */
    String keyWords;

    /**
     * Reads the saved car list again instead of using selectCar, so the keyword reflects whatever
     * is stored at call time.
     */
    private void initKeyWords(Item item) {
        StringBuffer key = new StringBuffer();

        List localCarsList = SaveLocalCarInfo.getLocalCarsList(context);

        // With no saved car the keyword is only the item's option2, for example "O".
        if (0 == localCarsList.size()) {
            key.append(item.getOption2());
        } else {
            SaveLocalCarInfo selectCars = SaveLocalCarInfo.getSelectCars(localCarsList);
            String mainName = selectCars.mainName;
            String childName = selectCars.childName;
            String pailiang = selectCars.pailiang;
            String productionYear = selectCars.productionYear;
            key.append(mainName + "-");
            // With car M, model C, displacement P, year Y and option2 O this yields "M-C-P-Y;O";
            // without a displacement it yields "M-C;O".
            if (null != pailiang && !"".equals(pailiang)) {
                key.append(childName + "-");
                key.append(pailiang + "-");
                key.append(productionYear + ";");
            } else {
                key.append(childName + ";");
            }
            key.append(item.getOption2());
        }

        keyWords = key.toString();
    }

    private MerchantsTask mt;

    /**
     * Sends the first page request; its priority argument is -1, while later pages pass the lowest
     * priority already loaded.
     */
    private void getCategoryData(Item item) {

        initKeyWords(item);
        mt = new MerchantsTask(context, "" + transaction.getTransactionId(), 7, keyWords,
                -1);
        mt.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // showProducts holds every product loaded so far, and the scroll listener scans it
                // to pick the next page's priority.
                String str = getGoodsStr(result);
                showProducts = MerchantsProduct
                        .getMerchantsProductsFromStr(str);
                // An empty first page switches to the no-data view and leaves the adapter
                // untouched.
                if (showProducts.size() == 0) {
                    whenNoData();
                    return;
                }
                hideNodataLayout();
                goodsAdapter.addDates(showProducts);
                goodsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailed() {
                whenNoData();
            }
        });
        mt.execute();
    }

    List showProducts;

    /**
     * Shows the no-data layout with a "requested goods not found" message, used both for an empty
     * result and a failed request.
     */
    final void whenNoData() {
        showNodataLayout();
        setNodataDesc("没有找到指定的商品");
    }

    /**
     * Returns the "options" field as a string, or null when the field is absent or the JSON cannot
     * be parsed; a parse error is only printed.
     */
    final String getGoodsStr(String result) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("options")) {
                str = jsonObject.getString("options");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Backing list handed to the adapter; item clicks read the tapped product from this list by
     * position.
     */
    List mDatas = new ArrayList();

    /**
     * Builds the waterfall view, wires click and scroll handling, and must run before any task
     * result arrives.
     */
    private void initMainLayout() {
        waterfallLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.waterfall"), null);
        loadingLayout = (LinearLayout) findViewById(waterfallLayout,
                ResourceRegistry.getResourceId("R.id.loading_foot"));
        // The inflated waterfall layout is added to the module's current layout with the shared
        // params.
        currentLayout.addView(waterfallLayout, params);
        mRecyclerView = (RecyclerView) findViewById(waterfallLayout,
                ResourceRegistry.getResourceId("R.id.waterfall_recyclerview"));
        goodsAdapter = new SearchGoodsWaterAdapter(context);
        goodsAdapter.setDatas(mDatas);
        gridLayoutManager = new StaggeredGridLayoutManager(waterfallColumn, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(goodsAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        initEvent();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the last visible position of each column and keeps the largest, so the
                // bottom is detected whichever column ends lower.
                int[] lastest = gridLayoutManager.findLastVisibleItemPositions((int[]) null);
                int lastVisibleItem = Math.max(
                        Math.max(lastest[0], lastest[1]), lastest[1]);
                // Only the last adapter position triggers paging; a second bottom hit while a
                // request is running is ignored.
                if (lastVisibleItem == (goodsAdapter.getItemCount() - 1)) {
                    if (isRequesting) {
                        return;
                    }
                    isRequesting = true;
                    // 滑动到底了哟
                    AyLog.d("setOnScrollListener", "滑到底了");
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Finds the smallest priority among loaded products, starting from the first
                    // one; for priorities 5, 3 and 8 the next request uses 3.
                    int lastPriority = -1;
                    for (MerchantsProduct mp : (List<MerchantsProduct>) showProducts) {
                        int priority = mp.getPriority();
                        if (lastPriority == -1) {
                            lastPriority = priority;
                        }
                        if (lastPriority > priority) {
                            lastPriority = priority;
                        }
                    }
                    loadMore = new MerchantsTask(context, "" + transaction.getTransactionId(), 7, keyWords,
                            lastPriority);
                    loadMore.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            String str = getGoodsStr(result);
                            List merchantsProductsFromStr = MerchantsProduct
                                    .getMerchantsProductsFromStr(str);
                            // New products are also added to showProducts so the following page's
                            // lowest priority includes them.
                            for (Object object : merchantsProductsFromStr) {
                                showProducts.add(object);
                            }
                            goodsAdapter.addDates(merchantsProductsFromStr);
                            goodsAdapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);
                            // Hides the footer and clears the flag so the next bottom scroll can
                            // request another page.
                            isRequesting = false;
                        }

                        @Override
                        public void onFailed() {
                            // Clears the flag so a later scroll to the bottom can retry the
                            // request.
                            isRequesting = false;
                        }
                    });
                    loadMore.execute();
                }
            }
        });
    }

    StaggeredGridLayoutManager gridLayoutManager;
    MerchantsTask loadMore;
    /**
     * True while a load-more request is in flight; set before the task starts and cleared in both
     * callbacks.
     */
    boolean isRequesting = false;

    private void initEvent() {
        goodsAdapter.setOnItemClickListener(new SearchGoodsWaterAdapter.OnItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps that come too quickly after a previous click.
                if (AvoidDoubleClick.clickAble()) {

                    try {
                        // The chosen product is handed to the details module through a static
                        // field before the next level is shown.
                        MerchantsProduct merchantsProduct = (MerchantsProduct) mDatas.get(position);
                        MerchantsGoodsDetailsModule.currentProduct = merchantsProduct;
                        displayNextLevel(null, null, "100065", "", null);
                    } catch (Exception e) {
                    }

                }
            }
        });
    }
}
