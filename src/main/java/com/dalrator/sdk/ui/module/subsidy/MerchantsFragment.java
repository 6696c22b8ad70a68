/*
 * Shows nearby merchants for one category as a list. Each row is a nested list: a header with
 * icon, name, label, address and distance; up to two top-priority products; and a footer with
 * opening state and hours. onCreate reads the "searchKey" argument into categoryName. onCreateView
 * builds the outer list and adapter, then starts a location search. Every network callback writes
 * into the shared merchantsList field and then calls notifyDataSetChanged, which is how the
 * adapters see new data. The static helpers at the end compare the current clock time with morning
 * and afternoon business-hour slots to choose the open or resting label.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.task.MerchantsSearchTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarHome;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsFragment extends Fragment {

    /**
     * Titles are three units below the window title size and subtitles two below that; with a
     * window title size of 18, titles get 15 and subtitles 13.
     */
    private int txtSize_title = DalratorConfSetting.window_title_txtsize - 3;
    private int txtSize_subtitle = txtSize_title - 2;

    /**
     * Host activity, used as the context for views, tasks and dialogs and finished before each
     * navigation; it comes from the one-argument constructor or from getActivity in onCreate.
     */
    FragmentActivity activity;
    /**
     * Holds the search key, or the literal string "null" when the fragment has no arguments
     * bundle.
     */
    String categoryName;
    RefreshListView listView;
    /**
     * Shared by both adapters; callbacks replace the reference with a freshly parsed list, so the
     * adapters must read the field on every call rather than keep their own copy.
     */
    List merchantsList;
    BusinessAdapter businessAdapter;
    private LinearLayout moreView, load_more_layout;
    /**
     * Kept so onDestroy can stop the search if it is still running.
     */
    MerchantsSearchTask asyncTask;
    MerchantsTask categoryTask;
    MerchantsTask getMerchantsAddress;
    String id;

    /**
     * With this constructor activity stays null until onCreate fills it from getActivity.
     */
    public MerchantsFragment() {
    }

    public MerchantsFragment(FragmentActivity a) {
        activity = a;
    }

    /**
     * The dialog only appears when the page becomes visible while already shown and the list
     * exists but is empty. While the first search is still pending the list is also empty, so the
     * prompt can show before results arrive.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {

            if (this.isVisible()) {
                if (merchantsList != null && merchantsList.size() == 0) {
                    AyDialog alertDialog = new AyDialog(activity);
                    alertDialog.show("温馨提示", "没有搜索到附近商家");
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * activity is resolved here, before onCreateView, so the views and tasks built there have a
     * context.
     */
    @Override
    public void onCreate(Bundle arg0) {
        Bundle b = getArguments();
        // The "null" text keeps categoryName non-null when there is no bundle, which matters
        // because getMerchantsData calls equals on it.
        categoryName = b != null ? b.getString("searchKey") : "null";
        if (activity == null) {
            activity = getActivity();
        }
        super.onCreate(arg0);
    }

    /**
     * Builds a query fragment of merchant ids; merchants with ids 5 and 9 give "boothIds=[5,9]".
     * It returns null for a null or empty list, and getMerchantsAddressData treats null as nothing
     * to fetch.
     */
    final String getFilter(List list) {

        String sub = null;

        if (list == null || (list != null && list.size() == 0)) {
            return sub;
        }

        int size = list.size();
        StringBuffer sb = new StringBuffer();
        sb.append("boothIds=[");

        for (int i = 0; i < size; i++) {
            Merchants m = (Merchants) list.get(i);
            // The last id closes the bracket instead of adding a comma, so the text never has a
            // trailing separator.
            if (i == size - 1) {
                sb.append(m.getId() + "]");
            } else {
                sb.append(m.getId() + ",");
            }
        }

        sub = sb.toString();

        return sub;

    }

    // 获取商家的地址数据
    final void getMerchantsAddressData(final String filter) {

        if (filter == null) {
            return;
        }

        String id;

        // The first merchant's id goes into the request; with no merchants the fixed "22" is sent
        // instead.
        if (merchantsList != null && merchantsList.size() > 0) {
            id = ((Merchants) merchantsList.get(0)).getId() + "";
        } else {
            id = "22";
        }

        getMerchantsAddress = new MerchantsTask(activity, id,
                4, filter, -1);
        getMerchantsAddress.hideDialog(true);
        getMerchantsAddress
                .setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

                    @Override
                    public void onSuccess(String result) {

                        // The merge runs against whatever list the field holds when the reply
                        // arrives. Merchants with no matching id keep their previous addresses and
                        // label.
                        if (merchantsList != null) {
                            String tmpMerchantJson = getMerchantsJsonStr(result);
                            if (tmpMerchantJson != null) {
                                List tmpMerchantsList = Merchants
                                        .getMerchants(tmpMerchantJson);
                                int merchantSize = merchantsList.size();
                                int temSize = tmpMerchantsList.size();
                                // Nested scan over both lists. When a returned id appears more
                                // than once, the last match wins, because every match overwrites
                                // the previous one.
                                for (int i = 0; i < merchantSize; i++) {
                                    Merchants ma = (Merchants) merchantsList
                                            .get(i);
                                    for (int j = 0; j < temSize; j++) {
                                        Merchants tmp = (Merchants) tmpMerchantsList
                                                .get(j);
                                        if (ma.getId().equals(tmp.getId())) {
                                            // addressList只是完全重新赋值罢了
                                            ma.setAddressesList(tmp
                                                    .getAddressesList());
                                            ma.setLable(tmp.getLable());
                                        }
                                    }
                                }
                                // The adapter may not exist yet if views were never created, so
                                // the refresh is skipped then.
                                if (businessAdapter != null) {
                                    businessAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        getMerchantsAddress.execute();
    }

    /**
     * Runs a "location" search for the current category. Both success callbacks, with or without
     * keywords, handle the result the same way: clear the old list, parse, order with
     * getMerchantsByOrder, and refresh the adapter.
     */
    private void getMerchantsData() {

        String tmpCategoryName;

        // The "全部" (all) key is sent to the task as null instead of the literal text.
        if (categoryName.equals("全部")) {
            tmpCategoryName = null;
        } else {
            tmpCategoryName = categoryName;
        }

        asyncTask = new MerchantsSearchTask(activity, "location",
                tmpCategoryName);
        asyncTask
                .setSearchMerchantsListener(new MerchantsSearchTask.SearchMerchantsListener() {

                    @Override
                    public void onSucessNoKeyWords(String result) {
                        if (merchantsList != null) {
                            // The old list is emptied before the field is pointed at the new one,
                            // so any view still holding the old reference sees no stale entries.
                            merchantsList.clear();
                        }
                        merchantsList = Merchants.getMerchants(result);
                        merchantsList = Merchants
                                .getMerchantsByOrder(merchantsList);

                        if (businessAdapter != null) {
                            businessAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onSucessHasKeyWords(String result) {

                        if (merchantsList != null) {
                            merchantsList.clear();
                        }
                        merchantsList = Merchants.getMerchants(result);
                        merchantsList = Merchants
                                .getMerchantsByOrder(merchantsList);

                        if (businessAdapter != null) {
                            businessAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        asyncTask.execute();
    }

    /**
     * Requests merchants for categoryName through MerchantsTask with kind 6 and no id. The reply's
     * "options" member replaces merchantsList in the same clear, parse, order and refresh sequence
     * as the search.
     */
    private void getCategoryData() {

        categoryTask = new MerchantsTask(activity, null,
                6, categoryName, -1);
        categoryTask
                .setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

                    @Override
                    public void onSuccess(String result) {
                        String jsonStr = getMerchantsJsonStr(result);
                        if (merchantsList != null) {
                            merchantsList.clear();
                        }
                        merchantsList = Merchants.getMerchants(jsonStr);
                        merchantsList = Merchants
                                .getMerchantsByOrder(merchantsList);

                        if (businessAdapter != null) {
                            businessAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        categoryTask.execute();
    }

    /**
     * Returns the "options" member of a JSON reply as a string. It returns null when the member is
     * absent or the text is not valid JSON; in the second case the exception is only printed.
     * Callers must handle the null.
     */
    public static String getMerchantsJsonStr(String result) {
        JSONObject jsonObject;
        String tmp = null;
        try {
            jsonObject = new JSONObject(result);

            if (jsonObject.has("options")) {
                tmp = jsonObject.getString("options");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Each call builds a new list view and starts a new search. The list view itself is the
     * fragment's root, so the container and saved state are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        initMainLayout();
        getMerchantsData();

        return listView;
    }

    /**
     * Only the search task is stopped here; it is checked for null because onCreateView may never
     * have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask != null) {
            MousekeTools.stopAsyncTask(asyncTask);
        }
    }

    /**
     * Creates the outer list, its load-more footer and the adapter.
     */
    private void initMainLayout() {

        listView = new RefreshListView(activity);
        moreView = (LinearLayout) View.inflate(activity, ResourceRegistry
                .getResourceId("R.layout.listview_load_more_layout"), null);
        load_more_layout = (LinearLayout) moreView.findViewById(ResourceRegistry
                .getResourceId("R.id.load_more_layout"));
        // The footer is added before setAdapter because older ListView versions accept header and
        // footer views only before an adapter is set.
        listView.addFooterView(moreView);
        load_more_layout.setVisibility(View.GONE);

        // An existing list is kept, so a re-created view shows the last results until the new
        // search returns.
        if (merchantsList == null) {
            merchantsList = new ArrayList();
        }

        businessAdapter = new BusinessAdapter();
        listView.setAdapter(businessAdapter);
    }

    /**
     * Adapter for the outer list. Each row is its own AyListView carrying a header view, a footer
     * view and a BusinessItemAdapter for that merchant's products.
     */
    class BusinessAdapter extends BaseAdapter {

        LinearLayout.LayoutParams iconParams;

        public BusinessAdapter() {
            // Square icon one sixth of the screen width; on a 1080-pixel-wide screen it is 180 by
            // 180.
            int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 6;
            iconParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);

        }

        @Override
        public int getCount() {
            return merchantsList.size();
        }

        @Override
        public Object getItem(int position) {
            return merchantsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable ids to track rows by.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views and fixed styling are built only when no recycled row is passed in. All
            // merchant-specific text, images and listeners below are set again on every call,
            // because a recycled row still holds the previous merchant.
            MainViewHolder holder;
            if (convertView == null) {
                holder = new MainViewHolder();

                holder.listView = new AyListView(activity);
                holder.headView = (LinearLayout) View.inflate(activity,
                        ResourceRegistry
                                .getResourceId("R.layout.business_item_list_head"),
                        null);
                holder.footView = (LinearLayout) View
                        .inflate(
                                activity,
                                ResourceRegistry
                                        .getResourceId("R.layout.business_item_list_foot"),
                                null);

                holder.headView.setBackgroundColor(ThemeColors.colorWhite);
                holder.footView.setBackgroundColor(ThemeColors.colorWhite);

                holder.listView.addHeaderView(holder.headView);
                holder.listView.addFooterView(holder.footView);

                holder.foot_state = (TextView) holder.footView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_foot_state"));
                holder.foot_time = (TextView) holder.footView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_foot_time"));
                holder.foot_in = (TextView) holder.footView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_foot_in"));

                holder.foot_in.setTextColor(ThemeColors.colorOrange);

                holder.head_icon = (SpotliveImageView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_icon"));

                holder.head_icon.setLayoutParams(iconParams);

                holder.head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.head_name = (TextView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_name"));
                holder.head_rating_title = (TextView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_rating_title"));
                holder.head_rating_value = (TextView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_rating_value"));
                holder.head_distance = (TextView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_distance"));
                holder.head_certification = (TextView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_certification"));
                holder.head_address = (TextView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_head_address"));

                holder.head_name.setSingleLine();
                holder.head_address.setSingleLine();
                holder.head_name.setEllipsize(TextUtils.TruncateAt.END);
                holder.head_address.setEllipsize(TextUtils.TruncateAt.END);

                holder.head_name.setTextSize(txtSize_title);
                holder.head_rating_title.setTextSize(txtSize_subtitle);
                holder.head_rating_value.setTextSize(txtSize_subtitle);
                holder.head_address.setTextSize(txtSize_subtitle);
                holder.head_distance.setTextSize(txtSize_subtitle);
                holder.head_certification.setTextSize(txtSize_subtitle);
                holder.foot_state.setTextSize(txtSize_subtitle);
                holder.foot_time.setTextSize(txtSize_subtitle);
                holder.foot_in.setTextSize(txtSize_subtitle);

                holder.foot_state.setTextColor(ThemeColors.colorWhite);
                holder.head_certification.setTextColor(ThemeColors.colorOrange);
                holder.head_address.setTextColor(ThemeColors.colorGray);
                holder.head_rating_title.setTextColor(ThemeColors.colorGray);
                holder.head_distance.setTextColor(ThemeColors.colorGray);
                holder.foot_state.setBackgroundColor(ThemeColors.colorOrange);

                // The nested list becomes the row view, and the holder rides on it as its tag for
                // later reuse.
                convertView = holder.listView;
                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder) convertView.getTag();
            }

            // Starts as an empty list so the inner adapter gets a non-null list when the merchant
            // has no hot category.
            List mainProducts = new ArrayList();
            final Merchants merchants = (Merchants) merchantsList.get(position);
            holder.head_certification.setText(merchants.getLable());

            MerchantsCategory mainCategory = merchants.getHotCategory();
            if (mainCategory != null) {
                mainProducts = mainCategory.getProducts();
            }

            // Only the first image is used for the icon; without one, the fallback resource is
            // shown.
            List merchantsImagesList = merchants.getImages();
            MerchantsImage merchantsImage = null;
            if (merchantsImagesList.size() > 0) {
                merchantsImage = (MerchantsImage) merchantsImagesList.get(0);
            }
            if (merchantsImage != null) {
                // The image state is stored in the holder and passed along with the URL built from
                // it to the image view.
                holder.imageState = MousekeTools.getImagePis(
                        merchantsImage.id + "", "0",
                        DalratorConfSetting.backGroundImageSize, "pimgthumb",
                        "0_0");
                String merchantsImageUrl = MousekeTools.makeMerchantsImageUrl(
                        merchantsImage, holder.imageState);

                holder.head_icon.setImageUrl("true", merchantsImageUrl,
                        holder.imageState, null,
                        Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            } else {
                holder.head_icon
                        .setImageResource(DalratorConfSetting.defaultFallbackResource);
            }

            List adressList = merchants.getAddressesList();

            MerchantsAddress saleAddress = null; // item处显示最短距离
            // Picks the address nearest the user for the row. For distances 500, 200 and 800 the
            // loop keeps 500, then 200, and skips 800, so 200 is shown. With a single address it
            // is taken directly, without computing a distance.
            if (adressList != null && adressList.size() > 0) {
                int size = adressList.size();
                if (size == 1) {
                    saleAddress = (MerchantsAddress) adressList.get(0);
                } else {
                    int tmpDis = 0;
                    for (int i = 0; i < size; i++) {
                        MerchantsAddress tmp = (MerchantsAddress) adressList
                                .get(i);
                        int intDis = MerchantsTool
                                .getIntDistanceToSaleAddress(tmp);

                        // tmpDis of 0 also means "nothing picked yet", so the first address is
                        // always taken and later ones replace it only when nearer.
                        if (tmpDis == 0 || tmpDis > intDis) {
                            tmpDis = intDis;
                            saleAddress = (MerchantsAddress) tmp;
                        }
                    }
                }
            }

            // Without any address, both footer state and hours are hidden.
            if (saleAddress != null) {
                holder.foot_state.setVisibility(View.VISIBLE);
                holder.foot_time.setVisibility(View.VISIBLE);
                holder.head_address
                        .setText(saleAddress.streetAddress == null ? "暂无"
                                : saleAddress.streetAddress);

                // The code reads four entries: morning start, morning end, afternoon start and
                // afternoon end. "-1" marks an unknown bound. Hours of 8:30, 12:00, 13:30 and
                // 18:00 produce "上午:8:30-12:00 下午:13:30-18:00"; if either morning bound is "-1",
                // that half reads "暂无".
                String[] business_time = MerchantsAddress
                        .getBusinessHours(saleAddress);
                holder.foot_state
                        .setText(getBusinessMFState(business_time));
                String am = "", pm = "";

                if (business_time[0].equals("-1")
                        || business_time[1].equals("-1")) {
                    am = "暂无";
                } else {
                    am = business_time[0] + "-" + business_time[1];
                }

                if (business_time[2].equals("-1")
                        || business_time[3].equals("-1")) {
                    pm = "暂无";
                } else {
                    pm = business_time[2] + "-" + business_time[3];
                }

                holder.foot_time.setText("上午:" + am + " " + "下午:" + pm);

                holder.head_distance.setText(MerchantsTool
                        .getDistanceToSaleAddress(saleAddress));
            } else {

                holder.foot_time.setVisibility(View.GONE);
                holder.foot_state.setVisibility(View.GONE);
            }

            holder.head_name.setText(merchants.getName());

            holder.foot_in.setText("店内看看");

            // "店内看看" finishes this activity, records the chosen merchant on SpotLiveEngine, and
            // switches the home tab with module id -1 and 101390. getInstance is called before the
            // static setter.
            holder.foot_in.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.finish();
                    SpotLiveEngine.getInstance(activity);
                    SpotLiveEngine.setChoosenMerchant(merchants);
                    SpotliveTabBarHome home = SpotliveTabBarHome.getInstance();
                    int moduleId = -1;
                    home.onTabChanged(moduleId, 101390);
                }
            });

            // Tapping the header finishes the activity and opens screen 101390, passing "storeId:"
            // followed by the merchant's id.
            holder.headView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.finish();
                    MousekeTools.displayNextUi(null, null, 101390,
                            "storeId:" + merchants.getId(), null,
                            SpotLiveEngine.userInfo, activity);
                }
            });

            // A new inner adapter is made on each bind, so a recycled row never shows the products
            // of the merchant it held before.
            holder.itemAdapter = new BusinessItemAdapter();
            holder.itemAdapter.setMainItem(mainProducts);
            holder.listView.setAdapter(holder.itemAdapter);

            return convertView;
        }
    }

    /**
     * Shows at most two of a merchant's products, highest priority first, each with its prices and
     * a pay button.
     */
    class BusinessItemAdapter extends BaseAdapter {

        List products;

        /**
         * Sorts the given list in place by descending priority, so the caller's list, here the hot
         * category's own product list, is reordered. For three or more products only the first two
         * are copied; for two or fewer the list itself is shared. For example, priorities 1, 5, 3
         * become 5, 3, 1, and the products with 5 and 3 are shown.
         */
        public void setMainItem(List list) {
            products = new ArrayList();
            insertSort(list, true);
            if (list.size() <= 2) {
                products = list;
            } else {
                for (int i = 0; i < 2; i++) {
                    products.add((MerchantsProduct) list.get(i));
                }
            }
        }

        /**
         * Insertion sort: true orders by descending priority and false by ascending. The inner
         * walk stops at the first pair that needs no swap. Equal priorities are never swapped, so
         * ties keep their order. A null entry also stops the walk.
         */
        private void insertSort(List list, boolean flag) {
            int len = list.size();
            for (int i = 1; i < len; i++) {
                for (int j = i; j > 0; j--) {
                    boolean canChange = false;
                    MerchantsProduct second = (MerchantsProduct) list.get(j);
                    MerchantsProduct first = (MerchantsProduct) list
                            .get(j - 1);
                    if (second != null && first != null) {
                        if (flag) {
                            canChange = second.getPriority() > first
                                    .getPriority() ? true : false;
                        } else {
                            canChange = second.getPriority() < first
                                    .getPriority() ? true : false;
                        }
                    }
                    if (canChange) {
                        MerchantsProduct tmp = (MerchantsProduct) list.get(j);
                        list.set(j, (MerchantsProduct) list.get(j - 1));
                        list.set(j - 1, tmp);
                    } else {
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index rather than the product.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View
                        .inflate(
                                activity,
                                ResourceRegistry
                                        .getResourceId("R.layout.business_item_list_item"),
                                null);
                holder.title = (TextView) convertView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_item_title"));
                holder.subtitle = (TextView) convertView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_item_subtitle"));
                holder.price_current = (TextView) convertView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_item_price"));
                holder.price_old = (TextView) convertView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_item_price_old"));
                // The old retail price is drawn struck through and anti-aliased. This is set once,
                // when the row view is made.
                holder.price_old.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG
                                | Paint.ANTI_ALIAS_FLAG);

                holder.pay = (AyButton) convertView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_item_list_item_pay"));

                holder.title.setTextSize(txtSize_title);
                holder.subtitle.setTextSize(txtSize_subtitle);
                holder.price_current.setTextSize(txtSize_title);
                holder.price_old.setTextSize(txtSize_subtitle);

                holder.price_current.setTextColor(ThemeColors.colorOrange);
                holder.subtitle.setTextColor(ThemeColors.colorGray);
                holder.price_old.setTextColor(ThemeColors.colorGray);
                convertView.setBackgroundColor(ThemeColors.colorWhite);

                holder.pay.setText("支付");
                holder.pay.setBackGroundResource(
                        ResourceRegistry
                                .getResourceId("R.drawable.upload_info_unselect"),
                        ResourceRegistry
                                .getResourceId("R.drawable.upload_info_select"),
                        ThemeColors.colorWhite, ThemeColors.colorOrange);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Captured as final so the click listeners below act on this row's product.
            final MerchantsProduct product = (MerchantsProduct) products
                    .get(position);
            // Tapping the row builds Goods from the product and does nothing if that gives null.
            // Otherwise it finishes the activity, sets quantity 1 and the service tag, adds the
            // item to the shared cart, and opens screen 100033. The pay button does the same
            // through payForShopSoon but does not finish the activity.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Goods good = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
                    if (good == null) {
                        return;
                    }
                    activity.finish();
                    good.setGoodsNum(1);
                    good.setServiceTag("服务类型商品");

                    ShoppingPeople.shoppingPeople
                            .addSingleShopToBuyShops(good);

                    MousekeTools.displayNextUi(null, null, 100033, "", null,
                            SpotLiveEngine.userInfo, activity);

                }
            });

            holder.title.setText(product.getName());
            holder.subtitle.setText(product.getShortDescription());

            String defaultPrice_price = null;
            String defaultPrice_retailPrice = null;

            // Any exception while reading the default price, such as missing pricing, shows "暂无".
            // The retail price then stays null, and the struck-through old price is hidden.
            try {
                defaultPrice_price = "¥"
                        + product.getPricing().getDefaultPrice().price;
                defaultPrice_retailPrice = "¥"
                        + product.getPricing().getDefaultPrice().manufacturerRetailPrice;
            } catch (Exception e) {
                defaultPrice_price = "暂无";
            }

            holder.price_current
                    .setText(defaultPrice_price == null ? "暂无"
                            : defaultPrice_price);

            if (defaultPrice_retailPrice != null) {
                holder.price_old.setVisibility(View.VISIBLE);
                holder.price_old.setText(defaultPrice_retailPrice);
            } else {
                holder.price_old.setVisibility(View.GONE);
            }

            holder.pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    payForShopSoon(MerchantsGoodsDetailsModule
                            .getGoodsFromMerchantsGoods(product, null));
                }

            });
            return convertView;
        }
    }

    /**
     * Adds the given goods to the shared cart as a single service item with quantity 1, then opens
     * screen 100033 while keeping this activity open. A null argument does nothing.
     */
    final void payForShopSoon(Goods obj) {

        if (obj == null)
            return;

        obj.setGoodsNum(1);
        obj.setServiceTag("服务类型商品");

        ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(obj);

        MousekeTools.displayNextUi(null, null, 100033, "", null,
                SpotLiveEngine.userInfo, activity);

    }

    /**
     * Caches the views of one product row, so a recycled row skips the lookups.
     */
    static class ItemViewHolder {
        TextView title, subtitle;
        TextView price_current, price_old;
        AyButton pay;
    }

    /**
     * Caches the views of one merchant row, including its nested list and the inner adapter
     * currently bound to it.
     */
    static class MainViewHolder {
        AyListView listView;
        LinearLayout headView, footView;
        TextView foot_state;
        TextView foot_time;
        TextView foot_in;
        TextView head_name;
        TextView head_rating_title;
        TextView head_rating_value;
        TextView head_address;
        TextView head_distance;
        TextView head_certification;
        SpotliveImageView head_icon;
        PostImageState imageState;

        BusinessItemAdapter itemAdapter;
    }

    /**
     * A public start and end pair in the same "H:mm" form that isShift reads.
     */
    public static String[] defaultTimeSlot = { "8:30", "18:30" };

    /**
     * Returns "营业中" when the current time falls in either the morning slot (entries 0 and 1) or
     * the afternoon slot (entries 2 and 3), and "休息中" otherwise. A null array, or one with fewer
     * than four entries, gives null.
     */
    public static String getBusinessMFState(String[] oitime) {
        String result = null;
        if (oitime == null || oitime.length < 4) {
            return result;
        }
        String[] amWorkTime = { oitime[0], oitime[1] };
        String[] pmWorkTime = { oitime[2], oitime[3] };

        if (isShift(System.currentTimeMillis(), amWorkTime)
                || isShift(System.currentTimeMillis(), pmWorkTime)) {
            result = "营业中";
        } else {
            result = "休息中";
        }

        return result;
    }

    /**
     * Checks a single start and end pair against the current time and returns "营业中" or "暂停营业".
     */
    public static String getOperatingState(String[] time) {

        if (isShift(System.currentTimeMillis(), time)) {
            return "营业中";
        } else {
            return "暂停营业";
        }

    }

    /**
     * Builds today's start and end times from "H:mm" strings and tests the current time against
     * them. The test excludes the start and includes the end, so with bounds 8:30 to 12:00 the
     * time 10:00 is inside. A part that is missing or not a number falls back to 8 and 30 for the
     * start, or 21 and 30 for the end. For example, "9" has no minute part, so indexing it throws,
     * the exception is caught, and the value becomes 9:30.
     */
    private static boolean isShift(long currentTime, String[] time) {
        long startTime, endTime;
        int hour, minute;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        String tmpTime = time[0];
        String[] tmps = tmpTime.split(":");

        try {
            hour = Integer.parseInt(tmps[0]);
        } catch (Exception e) {
            hour = 8;
        }

        try {
            minute = Integer.parseInt(tmps[1]);
        } catch (Exception e) {
            minute = 30;
        }

        // The calendar keeps the date of currentTime; only the hour and minute are replaced.
        c.clear(Calendar.HOUR_OF_DAY);
        c.clear(Calendar.MINUTE);
        c.set(Calendar.HOUR_OF_DAY, hour); // 时
        c.set(Calendar.MINUTE, minute); // 分
        startTime = c.getTimeInMillis();

        tmpTime = time[1];
        tmps = tmpTime.split(":");

        try {
            hour = Integer.parseInt(tmps[0]);
        } catch (Exception e) {
            hour = 21;
        }

        try {
            minute = Integer.parseInt(tmps[1]);
        } catch (Exception e) {
            minute = 30;
        }

        // 结束时间为0点时算作次日
        if (hour == 0) {
            c.add(Calendar.DATE, 1);
        }

        c.clear(Calendar.HOUR_OF_DAY);
        c.clear(Calendar.MINUTE);
        c.set(Calendar.HOUR_OF_DAY, hour); // 时
        c.set(Calendar.MINUTE, minute); // 分
        endTime = c.getTimeInMillis();

        // The start bound is exclusive and the end bound inclusive.
        if (startTime < currentTime && currentTime <= endTime) {
            return true;
        } else {
            return false;
        }

    }

}
