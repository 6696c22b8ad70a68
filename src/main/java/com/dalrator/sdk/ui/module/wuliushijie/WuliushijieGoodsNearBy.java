/*
 * Shows a pull-to-refresh list of goods offers, either a paged listing fetched through
 * syncUserAssets and getOrders or a one-shot route search started by sendInitImageMessage and
 * getSearchGoods. Both paths store the raw JSON reply in nearByStr, parse its "options" value into
 * MerchantsProduct objects, and point the shared ExplorerGoodsAdapter at showProducts. canLoadMore
 * doubles as the mode flag: getOrders sets it true, a search sets it false, and it decides both
 * whether paging is allowed and which empty-list text checkData shows. setAndStart must run before
 * anything else, because every callback relies on transaction, listView and the adapter it
 * creates.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module page holding two product lists: showProducts is always what the adapter renders, while
 * nearByProducts accumulates every page of the paged listing so load-more can rebuild showProducts
 * from it.
 */
public class WuliushijieGoodsNearBy extends SpotliveModule {
    /**
     * State values for currentState; they decide which page getCurrentPage asks for and how
     * notifyNearByList merges a reply.
     */
    private static final int LoadMore = 2;

    private static final int REFRESH = 1;
    ExplorerGoodsAdapter explorerGoodsAdapter;
    String nearByStr;

    private LinearLayout searchLayout;
    private ImageView searchIcon;

    /**
     * Set by the refresh and load-more listeners before each fetch and read again when the reply
     * arrives, so it must not change between request and response.
     */
    int currentState = REFRESH;

    /**
     * Replaced outright by notifySearchList and cleared and refilled in place by notifyNearByList;
     * the adapter is re-pointed at it after each change.
     */
    List showProducts;
    UpdateUiHandler uiHandler;

    private WLSJ_SearchAddress searchAddress;
    private LinearLayout searchHeaderView;

    private int firstPage = 1;
    /**
     * Page to request on the next load-more; reset to 2 after every refresh and advanced only when
     * a load-more page returns items.
     */
    private int nextPage = firstPage;
    /**
     * True only in the paged listing mode; a route search turns it off so the load-more footer
     * just hides.
     */
    boolean canLoadMore = false;

    /**
     * Running union of all pages loaded since the last refresh, kept apart from showProducts
     * because a search can replace showProducts.
     */
    private List nearByProducts;
    UserInfo userInfo;

    public WuliushijieGoodsNearBy(Context context) {
        super(context);
        listView = new RefreshListView(context);
        // The divider is a gray ColorDrawable at alpha 25 of 255, so it appears as a faint line.
        int space = (int) MousekeTools.getRightSize(0, 0, 0);
        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(25);
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(space);
        showProducts = new ArrayList();
        nearByProducts = new ArrayList();
    }

    /**
     * Entry point: sets the title from the matching Item when that title is non-empty, builds the
     * views, starts the first paged fetch with the loading dialog shown, and loads the cached user
     * info used by the row click check.
     */
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        if (APNType.getAPNType(context) == APNType.NoNet) {
            showNodataLayout();
        } else {
            hideNodataLayout();
        }

        final Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        if (item != null) {
            String title = item.getTitle();
            if (!title.equals("")) {
                setTitle(title);
            }
        }

        // Must come before the fetch, since the fetch callbacks call explorerGoodsAdapter and
        // listView.
        initMainLayout();

        syncUserAssets(false);

        // Replies from getOrders reach the list only through this handler; the null check skips an
        // update when no reply has been stored yet.
        uiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
            public void onUpdateUi() {
                if (nearByStr != null)
                    notifyNearByList();
            }
        });

        initCurrentUserInfo();
    }

    /**
     * Re-fetches with the dialog shown, using whatever currentState holds, so after a load-more
     * this requests nextPage rather than page 1.
     */
    public void updateList() {
        super.updateList();
        syncUserAssets(false);
    }

    /**
     * The argument is parsed into start and end addresses, and the search reply replaces the whole
     * visible list.
     */
    public void sendInitImageMessage(String searchAdrString) {
        super.sendInitImageMessage(searchAdrString);
        searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(searchAdrString);
        getSearchGoods(searchAddress);
    }

    /**
     * Builds the search key as startTag + start + "-" + endTag + end; for start A and end B the
     * key is startTag + "A-" + endTag + "B".
     */
    private String getKeyWords(WLSJ_SearchAddress searchAdr) {
        StringBuffer search = new StringBuffer();
        search.append(WuliushijieTools.startTag).append(searchAdr.startAddress).append("-");
        search.append(WuliushijieTools.endTag).append(searchAdr.endAddress);
        return search.toString();
    }

    /**
     * Switches to search mode first, so an empty result shows the search-specific empty text and
     * load-more is blocked.
     */
    private void getSearchGoods(WLSJ_SearchAddress searchAdr) {

        String searchKey = getKeyWords(searchAdr);

        canLoadMore = false;

        MerchantsTask merchantsTask = new MerchantsTask(context,
                transaction.getTransactionId() + "", 7, searchKey, -1);
        merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            // Unlike getOrders, the reply is rendered directly instead of going through uiHandler.
            public void onSuccess(String result) {
                nearByStr = result;
                notifySearchList();
            }

            // A failed search empties the visible list, but the refresh indicator is not finished
            // here.
            public void onFailed() {
                showProducts.clear();
                checkData();
                explorerGoodsAdapter.notifyDatas();
            }

            public void onStart() {

            }
        });
        merchantsTask.executeFirst(taskTag);

    }

    /**
     * Leaves userInfo unchanged when no stored user string exists; the row click passes userInfo
     * to WuliushijieTools.hasRenzheng.
     */
    private void initCurrentUserInfo() {
        String userinfo = DalratorLoginAdapter.getUserInfoStr();
        if (userinfo != null) {
            userInfo = UserInfo.getUserInfo(userinfo);
        }
    }

    /**
     * Replaces showProducts with the parsed search results and leaves nearByProducts untouched, so
     * the paged data survives a search.
     */
    final void notifySearchList() {
        try {
            JSONObject jsonObject = new JSONObject(nearByStr);
            // A missing "options" key sends an empty string to the parser instead of throwing.
            String optionsStr = jsonObject.has("options") ? jsonObject.getString("options") : "";

            showProducts = MerchantsProduct.getMerchantsProductsFromStr(optionsStr);

            checkData();
            explorerGoodsAdapter.setMdatas(showProducts);
            explorerGoodsAdapter.notifyDatas();

            afterOperationList();
        } catch (JSONException e) {
            e.printStackTrace();
            // On unparsable JSON the list is emptied so the no-data layout appears and the refresh
            // indicator still completes.
            showProducts.clear();
            checkData();
            explorerGoodsAdapter.setMdatas(showProducts);
            explorerGoodsAdapter.notifyDatas();
            afterOperationList();
        }

    }

    /**
     * Merges a paged reply according to currentState; on a JSONException nothing changes and the
     * refresh indicator is left running.
     */
    final void notifyNearByList() {
        try {
            JSONObject jsonObject = new JSONObject(nearByStr);
            String optionsStr = jsonObject.has("options") ? jsonObject.getString("options") : "";

            List MerchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(optionsStr);

            switch (currentState) {
                case REFRESH:
                    nearByProducts.clear();
                    showProducts.clear();
                    for (Object MerchantsProduct : MerchantsProducts) {
                        showProducts.add(MerchantsProduct);
                        nearByProducts.add(MerchantsProduct);
                    }

                    // Page 1 has just been loaded, so the next load-more asks for page 2.
                    nextPage = firstPage + 1;
                    break;
                case LoadMore:
                    for (Object MerchantsProduct : MerchantsProducts) {
                        nearByProducts.add(MerchantsProduct);
                    }
                    // An empty page keeps nextPage, so the same page is requested again next time,
                    // and showProducts is left as it was.
                    if (MerchantsProducts.size() > 0) {
                        nextPage = nextPage + 1;
                        showProducts.clear();
                        // Rebuilt from the full accumulated list rather than appended to, so it
                        // matches nearByProducts even after a search replaced it.
                        for (Object MerchantsProduct : nearByProducts) {
                            showProducts.add(MerchantsProduct);
                        }
                    }
                    break;
                default:
                    break;
            }

            checkData();
            explorerGoodsAdapter.setMdatas(showProducts);
            explorerGoodsAdapter.notifyDatas();

            afterOperationList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the drawable with square bounds whose side is getRightSize of two fifths of the
     * title height.
     */
    private Drawable initDrawable(Context context, int id) {
        int width = (int) MousekeTools.getRightSize(DalratorConfSetting.title_height * 2 / 5, 0, 0);
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(0, 0, width, width);
        return drawable;
    }

    /**
     * Builds the list header: a search bar three quarters of the title height tall, which opens
     * the city entry screen for a result when tapped; that result is handled outside this class.
     */
    private void initSearchLayout() {
        searchHeaderView = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.wlsj_search_simple"), null);
        searchLayout = (LinearLayout) findViewById(searchHeaderView,
                ResourceRegistry.getResourceId("R.id.wlsj_search_simple_layout"));
        android.widget.LinearLayout.LayoutParams mParams = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height * 3 / 4);
        searchLayout.setLayoutParams(mParams);
        searchIcon = (ImageView) findViewById(searchHeaderView,
                ResourceRegistry.getResourceId("R.id.wlsj_search_simple_icon"));
        searchIcon.setImageDrawable(initDrawable(context,
                ResourceRegistry.getResourceId("R.drawable.search_icon_gray")));
        searchLayout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_white_bian_gray_pad_2dp"));
        searchHeaderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // AvoidDoubleClick guards against starting the activity twice from a quick double
                // tap.
                if (AvoidDoubleClick.clickAble()) {
                    Intent intent = new Intent(context, Wlsj_EnterCityActivity.class);
                    ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
                }

            }
        });
    }

    /**
     * The header is added before setAdapter because ListView expects header views to be added
     * first.
     */
    private void initMainLayout() {
        initSearchLayout();
        currentLayout.addView(listView, params);

        listView.addHeaderView(searchHeaderView);

        explorerGoodsAdapter = new ExplorerGoodsAdapter();
        explorerGoodsAdapter.setMdatas(showProducts);
        listView.setAdapter(explorerGoodsAdapter);

        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

            public void onLoadingMore() {
                // In search mode, paging is refused and the footer is simply hidden.
                if (canLoadMore) {
                    currentState = LoadMore;
                    syncUserAssets(true);
                } else {
                    listView.hideFooterView();
                }

            }
        });

        // Pull-to-refresh always goes back to page 1, even after a search, and so returns to the
        // paged listing.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                currentState = REFRESH;
                syncUserAssets(true);
            }
        });
    }

    /**
     * Returns 1 for a refresh and nextPage for a load-more; any other state gives 0.
     */
    private int getCurrentPage() {
        int page = 0;
        switch (currentState) {
            case REFRESH:
                page = firstPage;
                break;
            case LoadMore:
                page = nextPage;
                break;
            default:
                break;
        }
        return page;
    }

    /**
     * Fetches only when logged in; with no local user record it first loads and saves the user
     * info, then fetches, so userInfo is current before the list arrives.
     */
    final void syncUserAssets(final boolean hideDialog) {
        if (DalratorLoginAdapter.hasLogin()) {
            UserInfo userInfoFromLocal = DalratorLoginAdapter.getUserInfoFromLocal();
            if (userInfoFromLocal == null) {
                DalratorLoginAdapter.tagEditUserInfo();
                DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

                    public void afterGetUserInfo(String jsonStr) {
                        userInfo = UserInfo.getUserInfo(jsonStr);
                        getOrders(hideDialog);

                    }
                }, false);
            } else {
                getOrders(hideDialog);
            }

        }
    }

    final void getOrders(final boolean hideDialog) {
        // Entering the paged listing mode re-enables load-more and selects the nearby empty text
        // in checkData.
        canLoadMore = true;

        String searchKey = WuliushijieTools.searchTotal;

        MerchantsTask task = new MerchantsTask(transaction.getTransactionId() + "", 7, searchKey,
                getCurrentPage(), context);
        // Pull and load-more gestures pass true, so their fetches run without the loading dialog.
        task.hideDialog(hideDialog);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            public void onSuccess(String result) {
                nearByStr = result;
                uiHandler.sendUpdateUiMsg();
            }

            // On failure the current rows stay, and only the refresh indicator or footer is
            // finished.
            public void onFailed() {
                explorerGoodsAdapter.notifyDatas();
                afterOperationList();
            }

            public void onStart() {

            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Finishes whichever indicator the current action started: the pull header for a refresh, the
     * footer for a load-more.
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
                default:
                    break;
            }
        }

    }

    /**
     * Shows the no-data layout for an empty list, with text chosen by mode: the nearby-orders
     * message when canLoadMore is true, the no-matching-goods message after a search.
     */
    final void checkData() {
        if (showProducts.size() == 0) {
            showNodataLayout();

            if (canLoadMore)
                setNodataDesc("附近没有订单发布");
            else
                setNodataDesc("未搜索到相关货源");
        } else {
            hideNodataLayout();
        }
    }

    /**
     * Renders MerchantsProduct rows from the list given to setMdatas, which must be set before the
     * ListView first asks for getCount.
     */
    class ExplorerGoodsAdapter extends BaseAdapter {
        List mDatas;

        public void setMdatas(List mDatas) {
            this.mDatas = mDatas;
        }

        public void notifyDatas() {
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return mDatas.size();
        }

        /**
         * Returns the position itself rather than the product, and getItemId is always 0, so rows
         * have no stable ids.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Sizes are fractions of the screen width; on a 1080 pixel wide screen iconSize is 108 and
         * iconWidth 270.
         */
        int txtSize = DalratorConfSetting.window_title_txtsize - 2;
        android.widget.LinearLayout.LayoutParams currentIconP;
        int iconWidth = (int) SpotliveTabBarRootActivity.getScreenWidth() / 4;
        int minHeight = iconWidth * 4 / 5;
        android.widget.LinearLayout.LayoutParams minIconP = new android.widget.LinearLayout.LayoutParams(
                iconWidth, minHeight);

        int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
        android.widget.LinearLayout.LayoutParams qiangIconP;
        {
            minIconP.gravity = Gravity.CENTER;
        }

        int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        android.widget.LinearLayout.LayoutParams iconParams = new
                android.widget.LinearLayout.LayoutParams(iconSize, iconSize);

        {
            int qiangSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
            qiangIconP = new android.widget.LinearLayout.LayoutParams(qiangSize, qiangSize);
        }

        /**
         * Reuses the row view and its holder when ListView passes one back, so only the text, not
         * the styling, is set on every call.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            MyViewHolder viewHolder;
            if (view == null) {
                viewHolder = new MyViewHolder();

                view = View.inflate(context, ResourceRegistry.getResourceId("R.layout.wlsj_nearby"), null);
                viewHolder.icon = (SpotliveImageView) view
                 .findViewById(ResourceRegistry.getResourceId("R.id.wlsj_nearby_icon"));
                viewHolder.city = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_nearby_city"));
                viewHolder.desc = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_nearby_desc"));

                view.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
                viewHolder.icon.setLayoutParams(iconParams);
                viewHolder.icon.setImageResource(ResourceRegistry.getResourceId("R.drawable.wlsj_qiangdan_icon"));
                viewHolder.city.setTextColor(Color.BLACK);
                viewHolder.desc.setTextColor(Color.GRAY);
                viewHolder.city.setTextSize(txtSize);
                viewHolder.desc.setTextSize(txtSize - 2);
                viewHolder.desc.setSingleLine();
                viewHolder.desc.setEllipsize(TextUtils.TruncateAt.END);

                view.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder) view.getTag();
            }

            // Assumes every element is a MerchantsProduct; getMerchantsProductsFromStr fills both
            // lists with them.
            MerchantsProduct mp = (MerchantsProduct) mDatas.get(position);

            StringBuffer descBuffer = new StringBuffer();
            double weight = mp.getWeight();
            String memo = mp.getName();
            String volume = WuliushijieTools
                    .getResultOfAttr(mp, "OTHERINFO", "VOLUME");
            // Strips the booking wrapper from the time text; when the result no longer contains
            // the booking word, only the part before the first space is kept, so "A B" becomes
            // "A".
            String useTime = WuliushijieTools.getResultOfAttr(mp, "OTHERINFO", "USETIME").replace("预约（", "").replace("）", "");
            String[] split = useTime.split(" ");
            if (split.length > 0 && !useTime.contains("预约"))
                useTime = split[0];
            descBuffer.append(useTime);

            // A zero weight is left out, otherwise it is divided by 1000 and shown in tonnes: 2500
            // becomes " , 2.5吨".
            String weightDesc = (weight - 000.0) == 0.0 ? ""
                    : " , " + weight / 1000 + "吨";

            double volumeDou = 0.0;
            try {
                // An unparsable or empty volume is treated as 0 and left out; a parsed value is
                // shown using the original text, not the double.
                volumeDou =  Double.parseDouble(volume);
            } catch (Exception e) {
            }
            String volumeDesc = (volumeDou - 0.0) == 0.0 ? ""
                    : " , " + volume + "方";

            descBuffer.append(weightDesc);
            descBuffer.append(volumeDesc);

            if (!memo.equals(""))
                descBuffer.append(" , " + memo);
            viewHolder.desc.setText(descBuffer.toString());
            List<SuyunSingleAddressInfo> lists = WuliushijieTools
                    .getAddressListFromProduct(mp);
            int size = lists.size();
            StringBuffer addressBuffer = new StringBuffer();

            // Joins non-empty streets with " - ", so streets A, B, C give "A - B - C".
            for (int i = 0; i < size; i++) {
                SuyunSingleAddressInfo suyunSingleAddressInfo = lists.get(i);
                String street = suyunSingleAddressInfo.street;
                if (i != size - 1 && !street.equals(""))
                    addressBuffer.append(street + " - ");
                else if (i == size - 1 && !street.equals(""))
                    addressBuffer.append(street);
            }
            String car = WuliushijieTools.getResultOfAttr(mp, "OTHERINFO",
                    "CARTYPE");
            String address = addressBuffer.toString();
            // The car type always leads, and the address is appended only when at least one street
            // was found.
            String content = address.equals("") ? car : car + " , " + address;

            viewHolder.city.setText(content);

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Users without verification get a notice and do not reach bidding.
                    if (!WuliushijieTools.hasRenzheng(userInfo)) {

                        final AyDialog ayDialog = new AyDialog(context);
                        ayDialog.show("温馨提示", "请在通过车主认证后参与竞价");
                        ayDialog.setListener(new AyDialog.AyDialogListener() {

                            public void afterClick() {
                                // Closing the notice removes the top entry of ActivityStack.
                                ActivityStack.removeLast();
                            }
                        });

                    } else {
                        // Hands the tapped product to WuliushijieBidding through its static fields
                        // and clears any previous bid before opening the next screen; showProducts
                        // is the same list as mDatas here.
                        WuliushijieBidding.currentProduct = (MerchantsProduct) showProducts.get(position);
                        WuliushijieBidding.currentGoodsBid = null;
                        MousekeTools.displayNextUi(null, null, 100077, "", null,
                                SpotLiveEngine.userInfo, context);
                    }
                }
            });

            return view;

        }
    }

    class MyViewHolder {
        SpotliveImageView icon;
        TextView city;
        TextView desc;
    }

}
