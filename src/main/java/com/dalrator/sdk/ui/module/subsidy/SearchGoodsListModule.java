/*
 * Shows a pull-to-refresh, load-more list of merchant products found by a keyword query, with a
 * header that sorts the shown items by price and filters them by brand. setAndStart builds the
 * header and list, fills the brand popup from the item's option7 text and starts the first fetch.
 * Every fetch goes through getCategoryData, which rebuilds the keyword string and requests the
 * page chosen by currentState. The reply comes back to notifyMerchantsProducts, which merges it
 * into allProducts and showProducts, and afterOperationList then stops the matching list indicator
 * and shows or hides the no-data layout.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.miaomu.MMtools;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsListModule extends SpotliveModule {
    LinearLayout headView;
    TextView pricePoint, brandPoint;
    List brands;
    /**
     * REFRESH and LoadMore are the two values of currentState. The state set before a fetch
     * decides which page is asked for, how the reply is merged and which list indicator is
     * stopped, so it must be set before getCategoryData is called.
     */
    private static final int REFRESH = 1, LoadMore = 2;
    int currentState = REFRESH;
    private static final String priceTxt = "价格";
    private static final String brandsTxt = "品牌";
    MMMerchantsProductAdapter explorerGoodsAdapter;
    // 当前显示的商品信息
    List showProducts;
    // 保持从服务器获取的全部数据
    private List allProducts;
    /**
     * Pages are numbered from firstPage. nextPage is the page a load-more will request, and it
     * only moves forward after a load-more returns at least one product.
     */
    private int firstPage = 1;
    private MerchantsTask merchantsTask, loadMore;
    private int nextPage = firstPage;
    private int txtSize = DalratorConfSetting.window_title_txtsize - 2;
    /**
     * An option2 value carrying keyWordsTag is sent with the tag removed and without the local car
     * prefix; the two order suffixes are appended to the price label.
     */
    private static final String keyWordsTag = "-全部", priceOrder_A = "(从低到高)",
            priceOrder_Desc = "(从高到低)";
    boolean priceOrderByDesc = false;

    /**
     * Brand picked from the popup. Null, empty or keyWordsBrandTag all mean that no brand filter
     * is added to the keywords.
     */
    String currentBrand;
    TireTypePopWindow typePopWindow;
    private String keyWords;

    public SearchGoodsListModule(Context context) {
        super(context);

        listView = new RefreshListView(context);
        showProducts = new ArrayList();
        allProducts = new ArrayList();
        typePopWindow = new TireTypePopWindow(context);
        brands = new ArrayList();
    }

    @Override
    public void setAndStart(AyTransaction theTransaction) {
        transaction = theTransaction;
        // item must be resolved first, because initBrands, getCategoryData and spotliveOnResume
        // all read it.
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        // Order matters here: initMainLayout inflates headView, which initBrands then shows or
        // hides, and the first fetch runs in REFRESH state with the loading dialog shown.
        initMainLayout();
        initBrands(item);
        getCategoryData(item, false);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        setTitle(item.getTitle());
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        MousekeTools.stopAsyncTask(loadMore);
        MousekeTools.stopAsyncTask(merchantsTask);
    }

    public static final String keyWordsBrandTag = "全部";

    /**
     * Builds the query string in keyWords. In the Miaomu app it is option7 unchanged. Otherwise
     * ';brand' is appended whenever currentBrand is a real brand, and a local car prefix is put in
     * front unless option2 carries keyWordsTag. For example, option2 'K-全部' with brand 'X' gives
     * 'K;X', while option2 'K' with a saved car of main name 'A', child name 'B' and no
     * displacement gives 'A-B;K'.
     */
    private void initKeyWords(Item item) {
        String keyWords_ = item.getOption2();
        if (CurrentApp.currentAppIsMiaomu()) {
            keyWords = item.getOption7();
        } else {
            if (keyWords_.contains(keyWordsTag)) {
                String newStr = keyWords_.replace(keyWordsTag, "");
                // 全部车型
                if (currentBrand == null || "".equals(currentBrand) || keyWordsBrandTag.equals(currentBrand)) {
                    keyWords = newStr;
                } else {
                    keyWords = newStr + ";" + currentBrand;
                }
            } else {
                StringBuffer buffer = new StringBuffer();
                List carsList = SaveLocalCarInfo.getLocalCarsList(context);
                // With no saved cars, the keyword is option2 alone, plus the brand suffix if a
                // brand is chosen.
                if (carsList.size() == 0) {// 无用户本地车信息，显示全部车型
                    if (currentBrand == null || "".equals(currentBrand) || keyWordsBrandTag.equals(currentBrand)) {
                        buffer.append(keyWords_);
                    } else {
                        buffer.append(keyWords_);
                        buffer.append(";" + currentBrand);
                    }
                } else {
                    // 有用户本地车信息
                    SaveLocalCarInfo myCar = SaveLocalCarInfo.getSelectCars(carsList);
                    String cpp = myCar.mainName;
                    String myCache = myCar.childName;
                    String pailiang = myCar.pailiang;
                    String prynum = myCar.productionYear;
                    buffer.append(cpp + "-");
                    if (pailiang == null || "".equals(pailiang)) {
                        // 不是所有的产品都分排量
                        buffer.append(myCache + ";");
                    } else {
                        buffer.append(myCache + "-");
                        buffer.append(pailiang + "-");
                        buffer.append(prynum + ";");
                    }

                    if (currentBrand == null || "".equals(currentBrand) || keyWordsBrandTag.equals(currentBrand)) {
                        buffer.append(keyWords_);
                    } else {
                        buffer.append(keyWords_);
                        buffer.append(";" + currentBrand);
                    }
                }

                keyWords = buffer.toString();
            }
        }
    }

    /**
     * Starts one fetch for the current page. The task receives the transaction id, the constant 7,
     * the rebuilt keywords and the page from getCurrentPage. hideDialog is true when called from
     * the refresh and load-more listeners and false otherwise. Success and failure both end in
     * afterOperationList, so the list indicator is stopped either way.
     */
    final void getCategoryData(Item item, boolean hideDialog) {
        initKeyWords(item);
        merchantsTask = new MerchantsTask(transaction.getTransactionId() + "",
                7, keyWords, getCurrentPage(), context);
        merchantsTask.hideDialog(hideDialog);
        merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                notifyMerchantsProducts(jsonString);
            }

            @Override
            public void onFailed() {

                // Failure leaves both lists as they were, but it still stops the refresh or footer
                // indicator and rechecks the empty state.
                afterOperationList();
            }

            @Override
            public void onStart() {

            }
        });
        merchantsTask.execute();
    }

    private void whenNoData() {
        showNodataLayout();
        setNodataDesc("没有找到指定的商品");
    }

    /**
     * Returns the 'options' string of the reply, or null when the key is missing or the text is
     * not a JSON object. The result is handed to MerchantsProduct.getMerchantsProductsFromStr.
     */
    private String getGoodsStr(String str) {
        String datas = null;
        try {
            JSONObject object = new JSONObject(str);
            if (object.has("options")) {
                datas = object.getString("options");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    private void initHeadView() {
        pricePoint = (TextView) findViewById(headView, ResourceRegistry.getResourceId("R.id.search_goods_price_order"));
        brandPoint = (TextView) findViewById(headView, ResourceRegistry.getResourceId("R.id.search_goods_price_brand"));
        pricePoint.setTextSize(txtSize);
        brandPoint.setTextSize(txtSize);
        pricePoint.setTextColor(ThemeColors.colorSlateGray);
        brandPoint.setTextColor(ThemeColors.colorSlateGray);

        // priceOrderByDesc starts false, so the header first shows the ascending suffix.
        if (priceOrderByDesc) {
            pricePoint.setText(priceTxt + priceOrder_Desc);
        } else {
            pricePoint.setText(priceTxt + priceOrder_A);
        }
        pricePoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click flips priceOrderByDesc and sorts showProducts in place, passing
                // insertSort the flag's value from before the click. allProducts keeps server
                // order.
                if (priceOrderByDesc) {
                    priceOrderByDesc = false;
                    pricePoint.setText(priceTxt + priceOrder_Desc);
                    // 降序
                    ChooseTireKindModule.insertSort(showProducts, true);
                } else {
                    priceOrderByDesc = true;
                    pricePoint.setText(priceTxt + priceOrder_A);
                    ChooseTireKindModule.insertSort(showProducts, false);
                }
                explorerGoodsAdapter.setMdatas(showProducts);
                explorerGoodsAdapter.notifyDatas();
            }
        });
        brandPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The brand popup opens only when initBrands added at least one brand.
                if (typePopWindow.getSize() != 0) {
                    typePopWindow.showAsDropDown(headView);
                }

            }
        });

        typePopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popup rows come from brands in the same order, so the position indexes brands
                // directly. Choosing the brand already selected only closes the popup. A new brand
                // updates the label and refetches page one with the loading dialog.
                String brand = (String) brands.get(position);
                if (currentBrand != null && currentBrand.equals(brand)) {
                    typePopWindow.dismiss();
                } else {
                    currentBrand = brand;
                    brandPoint.setText(brandsTxt + "(" + currentBrand + ")");
                    typePopWindow.dismiss();
                    // 获取数据
                    currentState = REFRESH;
                    getCategoryData(item, false);
                }
            }
        });
    }

    /**
     * Splits option7 into brands after turning full-width semicolons into ASCII ones, so 'A；B;C'
     * gives A, B and C, and feeds them to the popup. This is skipped in the Miaomu app or when
     * option7 is null or empty. With no brands, the whole header, price sort included, is hidden.
     */
    private void initBrands(Item item) {
        /**
         * 品牌列表
         */
        if (!CurrentApp.currentAppIsMiaomu() && item != null) {
            String str = item.getOption7() == null ? null : item.getOption7().replaceAll("；", ";");
            if (str != null && !str.equals("")) {
                String[] mstr = str.split(";");
                int length = mstr.length;
                for (int i = 0; i < length; i++) {
                    brands.add(mstr[i]);
                }
                typePopWindow.addItems(brands);
            }

        }
        if (brands.size() == 0) {
            headView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.VISIBLE);
        }
    }

    private void initMainLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        headView = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.search_goods_listmodule"), null);
        initHeadView();
        currentLayout.addView(headView, params);
        currentLayout.addView(listView, this.params);
        explorerGoodsAdapter = new MMMerchantsProductAdapter(context);
        explorerGoodsAdapter.setMdatas(showProducts);
        listView.setAdapter(explorerGoodsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Ignores rapid repeat taps and any tap made while a refresh is running.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (listView.isRefreshing()) {
                    return;
                }
                // List positions count header rows, so the header count is subtracted before
                // indexing showProducts. Any lookup failure, such as a tap beyond the data, is
                // swallowed.
                position = position - listView.getHeaderViewsCount();
                try {
                    if (CurrentApp.currentAppIsMiaomu()) {
                        MMtools.displayMMProductDetails(context, (MerchantsProduct) showProducts.get(position));
                    } else {
                        // The product is passed through the static currentProduct field before
                        // displayNextLevel is called.
                        MerchantsGoodsDetailsModule.currentProduct = (MerchantsProduct) showProducts.get(position);
                        displayNextLevel(null, null, "100065", "", null);
                    }
                } catch (Exception e) {
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one in REFRESH state, which replaces both lists.
                currentState = REFRESH;
                getCategoryData(item, true);
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadingMore() {
                // Load-more asks for nextPage, and notifyMerchantsProducts appends the reply.
                currentState = LoadMore;
                getCategoryData(item, true);

            }
        });
    }

    private void checkData() {
        if (showProducts.size() == 0) {
            whenNoData();
        } else {
            hideNodataLayout();
        }
    }

    /**
     * REFRESH replaces both lists with the reply and resets nextPage to firstPage + 1, which is 2.
     * LoadMore appends the reply to allProducts and, only if the reply was not empty, advances
     * nextPage and rebuilds showProducts from allProducts. For example, after a refresh nextPage
     * is 2; a load-more returning 10 items requests page 2 and moves nextPage to 3, while an empty
     * reply leaves it at 2 for the next try.
     */
    final void notifyMerchantsProducts(String jsonString) {
        List tempProducts = MerchantsProduct.getMerchantsProductsFromStr(getGoodsStr(jsonString));
        switch (currentState) {
            case REFRESH:
                allProducts.clear();
                showProducts.clear();
                for (MerchantsProduct temp : (List<MerchantsProduct>) tempProducts) {
                    showProducts.add(temp);
                    allProducts.add(temp);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (MerchantsProduct temp : (List<MerchantsProduct>) tempProducts) {
                    allProducts.add(temp);
                }
                if (tempProducts.size() > 0) {
                    nextPage++;
                    showProducts.clear();
                    for (MerchantsProduct gProduct : (List<MerchantsProduct>) allProducts) {
                        showProducts.add(gProduct);
                    }
                    // The merged list is re-sorted when the flag is set or the label shows the
                    // descending suffix, passing insertSort the inverse of priceOrderByDesc.
                    if (priceOrderByDesc || (priceTxt + priceOrder_Desc).equals(pricePoint.getText().toString())) {
                        ChooseTireKindModule.insertSort(showProducts, !priceOrderByDesc);
                    }
                }
                break;
        }
        explorerGoodsAdapter.setMdatas(showProducts);
        explorerGoodsAdapter.notifyDatas();

        afterOperationList();
    }

    /**
     * Stops the indicator matching currentState: REFRESH ends the pull header and LoadMore hides
     * the footer. checkData then shows the no-data layout when showProducts is empty.
     */
    final void afterOperationList() {
        if (null == listView) {
            return;
        }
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

    /**
     * REFRESH always asks for firstPage, which is 1, and LoadMore asks for nextPage. currentPage
     * stays 0 only if currentState holds some other value.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

}
