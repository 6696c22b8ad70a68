/*
 * Drives an order-confirmation screen for the cart held in ShoppingPeople.shoppingPeople. It
 * inflates one layout and fills it with the cart goods, the delivery address, an optional
 * installation shop and time, invoice and comment fields, and a three-row settings list for
 * payment, invoice and coupon. setAndStart builds the views, and spotliveOnResume re-reads the
 * shared cart, coupon and shop selections and recomputes the total. Payment and invoice choices go
 * through an ActionSheet whose callback writes static fields, stores them as JSON strings in
 * SpotLiveEngine.userInfo and rebuilds the list rows. Much of the state is static and shared with
 * other modules, so the module clears parts of it on construction, recycle and memory cleanup.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.CheckOrderModule;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.Coupon;
import com.dalrator.sdk.ui.module.userinfo.coupon.ProductsBandCoupon;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsidyOrderModule extends SpotliveModule implements
        GetUserInfoInterface, ActionSheet.ActionSheetListener {

    /**
     * Row that holds the installation-shop picker; checkShowSubsidyShop shows it only while
     * install is true.
     */
    LinearLayout subsidy_shop;
    TextView yue_title;
    TextView yue_context;

    /**
     * cfListView shows cfList through CfInfoAdapter; initCfListValue rebuilds cfList as three
     * OrderInfoKeyValue rows.
     */
    ListView cfListView;
    CfInfoAdapter cfInfoAdapter;
    List cfList;

    Map postMap;
    /**
     * payMap maps payment codes 1 and 2 to labels, and invoiceMap maps invoice states 0, 1 and 2
     * to labels; initMaps fills both.
     */
    Map payMap;
    Map invoiceMap;
    LinearLayout allInfoLayout;
    TextView allInfoName;
    TextView allInfoPhone;
    TextView allInfoAddress;
    LinearLayout invoiceLayout;
    TextView invoiceTitle;
    AyEditText invoiceContext;
    TextView commentTitle;
    AyEditText commentContext;
    TextView subsidy_installation;
    TextView subsidy_no_installation;
    TextView getTime_title;
    TextView getDate_context;
    TextView getTime_context;
    ListView shopsInfoListView;
    ShopsInfoAdapter shopsInfoAdapter;
    PayTextView payMoneyTitle;
    PayTextView payMoney;
    PayTextView goodsPrice;
    PayTextView youhuiquan;
    PayTextView serviceMoneyTitle;
    PayTextView serviceMoney;
    AyButton postOrder;
    LinearLayout mainLayout;
    LinearLayout installLayout;
    /**
     * The same row objects are stored in cfList, so changing youhui.value and notifying the
     * adapter updates the coupon row without rebuilding the list.
     */
    OrderInfoKeyValue pay;
    OrderInfoKeyValue youhui;
    OrderInfoKeyValue fapiao;

    /**
     * Static, so the chosen payment code is shared by every instance and outlives this module; it
     * defaults to 1.
     */
    private static int payStateCurrent = 1;

    /**
     * Invoice state: 0 for no invoice, 1 for personal, 2 for company. It is static and is
     * overwritten from preferences by showInvoice.
     */
    private static int invoiceInfo_currentState = 0;

    /**
     * Selects which option set the ActionSheet shows and how onOtherButtonClick reads the tapped
     * index: 0 is payment and 2 is invoice.
     */
    private int dialogStyle = 0;

    /**
     * Button titles built by initCurrentStr just before showActionSheet opens the sheet.
     */
    String[] currentStr;

    /**
     * Base text size for this screen, three below the window title size; secondary texts use one
     * or two less.
     */
    int currentUITxtSize = DalratorConfSetting.window_title_txtsize - 3;

    LinearLayout.LayoutParams paramsMore;
    SpotliveImageView checkMore;
    LinearLayout showMoreView;

    /**
     * Whether installation was chosen. It adds the shop price to the total and turns on the shop
     * and time checks.
     */
    private boolean install = false;
    /**
     * Set on every resume. When true, the install layout is hidden and the three install checks
     * pass without looking at the fields.
     */
    private boolean isServiceProduct = false;
    boolean hasCoupons = false;

    /**
     * Passed to initCurrentShopList; false limits the goods list to the first currentShowCount
     * items.
     */
    boolean showMore = false;
    private static final int currentShowCount = 2;
    private static final int commentMaxChars = 128;
    /**
     * Minimum lead time before installation; chooseTimeIsRight turns 1 hour into 3,600,000 ms.
     */
    private static final int delayHours = 1;
    /**
     * Side length of the selection indicators, in integer division; for example, 1080 / 13 = 83
     * pixels.
     */
    int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 13;

    Drawable sf_select_red;
    Drawable sf_select_gray;

    /**
     * Both listeners receive this module so they can write the picked date or time back into its
     * views.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new SubsidyOrderModuleTimeSetListener(this);
    DatePickerDialog.OnDateSetListener dateListener = new SubsidyOrderModuleDateSetListener(this);

    /**
     * Used as the invoice field hint and as the toast text; saveInvoice also rejects a title equal
     * to it.
     */
    String defaultTitle = "请输入发票抬头";
    UpdateUiHandler updateCfListHandler;
    CustomProgressDialog dialog;
    /**
     * allBuyGoods is reassigned to the cart list each time it is read; currentGoods is the
     * possibly shortened copy that ShopsInfoAdapter displays.
     */
    List allBuyGoods = new ArrayList<Goods>();
    List currentGoods = new ArrayList<Goods>();

    public SubsidyOrderModule(Context c) {
        super(c);
        // The maps must exist first, because initCfListValue reads labels from payMap and
        // invoiceMap.
        initMaps();
        initCfListValue();
        // Drops any coupon chosen for an earlier order, so it does not reduce this order's total.
        if (UserInfoCouponListModule.chooseCoupon != null)
            UserInfoCouponListModule.chooseCoupon = null;
    }

    @Override
    public void ayRecycle() {
        // Clears the chosen coupon again when the module is released, for the same reason as in
        // the constructor.
        super.ayRecycle();
        if (UserInfoCouponListModule.chooseCoupon != null)
            UserInfoCouponListModule.chooseCoupon = null;
    }

    /** 把服务类型商品保存到购物车 **/
    final void saveServiceProductToCat() {
        // Does nothing unless a merchant is selected. For every cart item with a non-empty service
        // tag, each of the merchant's tagged products whose tag matches becomes a new Goods with
        // the item's quantity. For example, one item tagged with quantity 3 that matches two
        // products adds two service goods, each with quantity 3.
        if (SubsidyShopsModule.selectMerchants != null) {
            List<MerchantsProduct> managers = SubsidyShopsModule.selectMerchants
                    .getTaggedProducts();
            List<Goods> serviceGoodsFromThisBooth = new ArrayList<Goods>();
            List<Goods> allGoods = ShoppingPeople.shoppingPeople.getBuyShops();
            for (Goods goods : allGoods) {
                String tag = goods.getServiceTag();
                if (tag == null || tag.equals(""))
                    continue;
                for (MerchantsProduct product : managers) {
                    String productTag = product.getTag();
                    if (productTag.equals(tag)) {
                        Goods serviceGoods = MerchantsGoodsDetailsModule
                                .getGoodsFromMerchantsGoods(product, null);
                        // The merchant id must be a decimal integer string; otherwise parseInt
                        // throws NumberFormatException.
                        int boothId = Integer
                                .parseInt(SubsidyShopsModule.selectMerchants
                                        .getId());
                        serviceGoods.setRelatedBoothId(boothId);
                        serviceGoods.setGoodsNum(goods.getGoodsNum());
                        serviceGoodsFromThisBooth.add(serviceGoods);
                    }
                }
            }
            // The collected goods are added in one call. The selection is then cleared, so a
            // second call does nothing until a merchant is chosen again.
            ShoppingPeople.shoppingPeople
                    .addServiceGoodsToBuyShops(serviceGoodsFromThisBooth);
            SubsidyShopsModule.selectMerchants = null;
        }
    }

    /**
     * The null checks make repeated calls harmless; existing maps are kept.
     */
    private void initMaps() {
        if (payMap == null) {
            payMap = new HashMap<Integer, String>();
            payMap.put(1, "支付宝快捷支付");
            payMap.put(2, "银联支付");
        }
        if (invoiceMap == null) {
            invoiceMap = new HashMap<Integer, String>();
            invoiceMap.put(0, "不开发票");
            invoiceMap.put(1, "个人");
            invoiceMap.put(2, "公司");
        }
    }

    /**
     * The list is cleared, not replaced, so the adapter keeps pointing at the same instance. Fresh
     * row objects replace pay, youhui and fapiao.
     */
    private void initCfListValue() {
        if (cfList == null) {
            cfList = new ArrayList<OrderInfoKeyValue>();
        }
        cfList.clear();
        pay = new OrderInfoKeyValue();
        pay.name = "支付方式";
        // Autoboxed lookup; a code missing from payMap leaves the row value null.
        pay.value = (String) payMap.get(payStateCurrent);
        youhui = new OrderInfoKeyValue();
        youhui.name = "使用优惠券";
        // Placeholder shown until afterGetUserInfo sets the real coupon text. It comes back each
        // time this method runs again.
        youhui.value = "正在获取优惠券";
        fapiao = new OrderInfoKeyValue();
        fapiao.name = "发票";
        fapiao.value = (String) invoiceMap.get(invoiceInfo_currentState);
        // Mirrors the current invoice state into ShoppingPeople.invoiceInfo each time the rows are
        // rebuilt.
        ShoppingPeople.invoiceInfo = invoiceInfo_currentState;

        // Insertion order fixes the row positions: 0 is payment, 1 is invoice, 2 is coupon.
        cfList.add(pay);// 支付
        cfList.add(fapiao);// 发票
        cfList.add(youhui);
    }

    @Override
    public void setAndStart(AyTransaction logicInfo) {
        // The drawables must be loaded before chooseInstallWay assigns them as compound drawables.
        initDrawable();
        setTitle("确认订单");
        // Marks a login as in progress; spotliveOnResume checks this flag before refreshing user
        // info.
        if (DalratorLoginAdapter.needLogin(logicInfo, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        }
        updateCfListHandler = new UpdateUiHandler(new SubsidyOrderModuleOrderInfoUpdateListener(this));
        // The views must exist before showInvoice and chooseInstallWay, which both write to them.
        initMainLayout();
        showInvoice();
        chooseInstallWay(install);
    }

    @Override
    public void clearChildMemery() {
        // After the superclass cleanup, the main views are queued in the inherited
        // allViewsInLayout list. The list views and rows are then dropped.
        super.clearChildMemery();
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(payMoneyTitle);
        allViewsInLayout.add(payMoney);
        allViewsInLayout.add(postOrder);
        if (cfListView != null) {
            cfListView = null;
        }
        if (shopsInfoListView != null) {
            shopsInfoListView = null;
        }
        if (cfList != null) {
            cfList.clear();
            cfList = null;
        }
        // Clears the shop and merchant selections shared with SubsidyShopsModule so they do not
        // carry into the next order.
        if (SubsidyShopsModule.selectShop != null) {
            SubsidyShopsModule.selectShop = null;
        }
        if (SubsidyShopsModule.selectMerchants != null) {
            SubsidyShopsModule.selectMerchants = null;
        }
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Login state is checked again on every resume, because the user may return from the login
        // flow.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
        // User info is refreshed only when no login is in progress. This module is passed as the
        // GetUserInfoInterface receiver.
        if (!UserInfoModule.isLogining) {
            DalratorLoginAdapter.tagEditUserInfo();
            DalratorLoginAdapter.saveUserInfo(context, this);
            UserInfoModule.isLogining = false;
        }

        List<Goods> allGoods = ShoppingPeople.shoppingPeople.getBuyShops();
        // An empty cart closes the hosting activity, so the context must be an Activity.
        if (allGoods.size() == 0) {
            payMoney.setText("¥0");
            Activity act = (Activity) context;
            act.finish();
        } else if (CurrentApp.currentAppIsMeimei()
                || CurrentApp.currentAppIsChihuoInChina()) {
            isServiceProduct = true;
            installLayout.setVisibility(View.GONE);
        } else {
            String tag = allGoods.get(0).getServiceTag();
            if (tag != null && tag.equals("服务类型商品")) {
                isServiceProduct = true;
                installLayout.setVisibility(View.GONE);
            } else {
                isServiceProduct = false;
                installLayout.setVisibility(View.VISIBLE);
            }
        }
        // The cart may have changed while the screen was away, so the goods rows are redrawn.
        if (shopsInfoAdapter != null) {
            shopsInfoAdapter.notifyDataSetChanged();
        }
        updateAddress();
        // Shows the value of a coupon chosen in the coupon list before returning here.
        if (UserInfoCouponListModule.chooseCoupon != null)
            youhuiquan.setText("¥" + UserInfoCouponListModule.chooseCoupon.value);
        if (SubsidyShopsModule.selectShop != null) {
            yue_context.setText(SubsidyShopsModule.selectShop.shopName);
        }
        // Recomputed last, after the coupon and shop selections above have been applied.
        updateTotalMoney();
    }

    private void updateTotalMoney() {
        // Keeps the total and the service-fee breakdown in step; every change to install, coupon
        // or shop goes through here.
        payMoney.setText("¥" + getTotalMoney());
        updateServiceMoneyTitle();
    }

    /** 初始化ListView的自定义FootView **/
    private void initFootView() {
        // The footer image is a square one twentieth of the screen height. initMainLayout hides it
        // again when there are too few goods.
        showMoreView = (LinearLayout) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_order_show_more"));
        int heightFoot = SpotliveTabBarRootActivity.getScreenHeight() / 20;
        paramsMore = new LinearLayout.LayoutParams(heightFoot, heightFoot);
        checkMore = (SpotliveImageView) showMoreView
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.subsidy_show_more_img"));
        checkMore.setLayoutParams(paramsMore);
        checkMore.setVisibility(View.VISIBLE);
        checkMore.setImageResource(ResourceRegistry
                .getResourceId("R.drawable.more_down"));
        showMoreView.setOnClickListener(new SubsidyOrderModuleShowMoreListener(this));
    }

    /** 初始化要显示的商品的List **/
    final void initCurrentShopList(boolean all) {
        // Rebuilds currentGoods from the cart. For example, with 5 goods and all false it shows 2;
        // with 1 good it shows 1; with all true it shows 5.
        currentGoods.clear();
        allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
        int size = allBuyGoods.size();
        int index = 0;
        if (all) {
            index = size;
        } else {
            index = size <= currentShowCount ? size : currentShowCount;
        }
        for (int i = 0; i < index; i++) {
            currentGoods.add(allBuyGoods.get(i));
        }
    }

    /** 选择是否安装 **/
    final void chooseInstallWay(boolean install) {
        // The red indicator marks the chosen option and the gray one the other. Visibility and
        // total are then refreshed, because install changes the price.
        this.install = install;
        if (install) {
            // 安装
            subsidy_installation.setCompoundDrawables(sf_select_red, null,
                    null, null);
            subsidy_no_installation.setCompoundDrawables(sf_select_gray, null,
                    null, null);
        } else {
            // 不安装
            subsidy_installation.setCompoundDrawables(sf_select_gray, null,
                    null, null);
            subsidy_no_installation.setCompoundDrawables(sf_select_red, null,
                    null, null);
        }
        checkShowSubsidyShop();
        updateTotalMoney();
    }

    /** 获取总共需要支付的钱 **/
    private double getTotalMoney() {
        // Total = goods price + postage − chosen coupon value + shop installation price when
        // installing with a shop chosen. For example, 100 + 10 − 20 + 30 = 120.
        double totalPrice = ShoppingPeople.shoppingPeople.getPriceForBuyShops()
                + ShoppingPeople.shoppingPeople
                        .getTotalMoneyForPostageOfBuyShops();
        if (UserInfoCouponListModule.chooseCoupon != null) {
            totalPrice = (double) ((double) totalPrice - (double) UserInfoCouponListModule.chooseCoupon.value);
        }
        if (install && SubsidyShopsModule.selectShop != null)
            totalPrice += SubsidyShopsModule.selectShop.price;
        return totalPrice;
    }

    /** 初始化图片资源 **/
    private void initDrawable() {
        // Bounds are required because setCompoundDrawables draws using the drawable's bounds;
        // without them the indicators would have no size.
        sf_select_red = context.getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.sf_select_red"));
        sf_select_red.setBounds(0, 0, drawableSize, drawableSize);
        sf_select_gray = context.getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.sf_select_gray"));
        sf_select_gray.setBounds(0, 0, drawableSize, drawableSize);
    }

    /** 是否显示安装门店选择界面 **/
    private void checkShowSubsidyShop() {
        // Shop picker visibility follows install directly.
        if (install) {
            subsidy_shop.setVisibility(View.VISIBLE);
        } else {
            subsidy_shop.setVisibility(View.GONE);
        }
    }

    /** 更新总运费描述 **/
    private void updateServiceMoneyTitle() {
        // When installing with a shop, the value shows two lines, the installation price and then
        // the postage, matching the combined title.
        if (install && SubsidyShopsModule.selectShop != null) {
            serviceMoneyTitle.setText("安装+邮费");
            serviceMoney.setText("¥"
                    + SubsidyShopsModule.selectShop.price
                    + "\n¥"
                    + ShoppingPeople.shoppingPeople
                            .getTotalMoneyForPostageOfBuyShops());
        } else {
            serviceMoneyTitle.setText("邮费");
            serviceMoney.setText("¥"
                    + ShoppingPeople.shoppingPeople
                            .getTotalMoneyForPostageOfBuyShops());
        }
    }

    /**
     * 初始化mainLayout
     */
    private void initMainLayout() {
        // The layout is inflated once and added to the inherited currentLayout with the inherited
        // params.
        mainLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.subsidy_order"), null);
        currentLayout.addView(mainLayout, params);
        installLayout = (LinearLayout) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_installation_layout"));
        //////////////////////////// allInfo
        allInfoLayout = (LinearLayout) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_order_edit_info"));
        allInfoLayout.setOnClickListener(new SubsidyOrderModuleAddressListener(this));
        // The address row appears only when ShoppingPeople.needPost() says the order needs
        // posting.
        if (ShoppingPeople.needPost()) {
            allInfoLayout.setVisibility(View.VISIBLE);
        } else {
            allInfoLayout.setVisibility(View.GONE);
        }

        subsidy_shop = (LinearLayout) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_shops"));
        /// 选择安装门店
        yue_title = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_yue_title"));
        yue_context = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_yue_context"));
        yue_title.setTextSize(currentUITxtSize);
        yue_context.setTextSize(currentUITxtSize - 2);
        yue_title.setText("安装门店");
        yue_context.setHint("点击选择安装门店");
        // Single line with an end ellipsis, so long shop names are cut off rather than wrapping.
        yue_context.setSingleLine();
        yue_context.setEllipsize(TextUtils.TruncateAt.END);
        yue_context.setOnClickListener(new SubsidyOrderModuleChooseShopListener(this));
        /// 安装、免安装
        subsidy_installation = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_installation"));
        subsidy_no_installation = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_no_installation"));
        subsidy_installation.setOnClickListener(new SubsidyOrderModuleInstallListener(this));
        subsidy_no_installation.setOnClickListener(new SubsidyOrderModuleNoInstallListener(this));
        /// 安装日期、时间
        getTime_title = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_gettime_title"));
        getDate_context = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_getdate_context"));
        getTime_title.setText("安装时间");
        getTime_title.setTextSize(currentUITxtSize);
        getDate_context.setTextSize(currentUITxtSize - 2);
        getDate_context.setHint("设置日期");
        getDate_context.setOnClickListener(new SubsidyOrderModuleDateListener(this));
        getTime_context = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_gettime_context"));
        getTime_context.setTextSize(currentUITxtSize - 2);
        getTime_context.setHint("设置时间");
        getTime_context.setOnClickListener(new SubsidyOrderModuleTimeListener(this));

        allInfoName = (TextView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_order_edit_name"));
        allInfoPhone = (TextView) findViewById(
                mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_order_edit_phone"));
        allInfoAddress = (TextView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_order_edit_address"));
        allInfoName.setTextSize(currentUITxtSize);
        allInfoPhone.setTextSize(currentUITxtSize);
        allInfoAddress.setTextSize(currentUITxtSize - 2);
        invoiceLayout = (LinearLayout) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_check_invoiceInfo"));
        invoiceTitle = (TextView) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_check_invoiceInfo_title"));
        invoiceContext = (AyEditText) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.subsidy_check_invoiceInfo_context"));
        invoiceTitle.setTextSize(currentUITxtSize);
        invoiceTitle.setText("发票抬头:");
        invoiceContext.setTextSize(currentUITxtSize);
        commentTitle = (TextView) findViewById(
                mainLayout,
                ResourceRegistry.getResourceId("R.id.subsidy_comment_title"));
        commentContext = (AyEditText) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.subsidy_comment_context"));
        commentTitle.setTextSize(currentUITxtSize);
        commentTitle.setText("订单备注:");
        commentContext.setTextSize(currentUITxtSize);
        commentContext.setHint("限输入128个字符");
        // Caps the comment at 128 characters, matching the hint above.
        commentContext
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        commentMaxChars) });
        cfListView = (ListView) mainLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.subsidy_order_Configuration_info_list"));
        shopsInfoListView = (ListView) mainLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.subsidy_order_shops_info_list"));
        // initFootView must run before the visibility check, because it always makes checkMore
        // visible; it is hidden again when there are 2 goods or fewer.
        allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();
        initFootView();
        if (allBuyGoods.size() > currentShowCount) {
            checkMore.setVisibility(View.VISIBLE);
        } else {
            checkMore.setVisibility(View.GONE);
        }
        initCurrentShopList(showMore);
        shopsInfoAdapter = new ShopsInfoAdapter(context);
        shopsInfoListView.setAdapter(shopsInfoAdapter);
        // Called after the adapter is set, so the height is worked out from the rows currentGoods
        // holds now.
        MousekeTools.setListViewHeightBasedOnChildren(shopsInfoListView);
        payMoneyTitle = (PayTextView) mainLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.subsidy_order_total_title"));
        payMoney = (PayTextView) mainLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.subsidy_order_total_value"));
        payMoney.setTextColor(ThemeColors.colorBrick);
        goodsPrice = (PayTextView) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_order_goodsmoney_value"));
        youhuiquan = (PayTextView) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_order_youhui_value"));
        serviceMoney = (PayTextView) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_order_install_value"));
        serviceMoneyTitle = (PayTextView) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.subsidy_order_install_title"));
        // Starts at ¥0; spotliveOnResume replaces it when a coupon has been chosen.
        youhuiquan.setText("¥0");
        // Must come after serviceMoney and serviceMoneyTitle are looked up, because it writes to
        // both.
        updateServiceMoneyTitle();
        postOrder = (AyButton) mainLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.subsidy_order_bottom_post"));
        postOrder
                .setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_unselect"),
                        ResourceRegistry.getResourceId("R.drawable.bg_red_yuanjiao_select"), ThemeColors.colorWhite, ThemeColors.colorWhite);
        postOrder.setTextSize(currentUITxtSize);
        postOrder.setText("立即购买");
        postOrder.setOnClickListener(new SubsidyOrderModuleSubmitListener(this));

        // Initial total; at this point install is still false, so no shop price is included.
        payMoney.setText("¥" + getTotalMoney());
        payMoney.setTextSize(currentUITxtSize);
        goodsPrice.setText("¥"
                + ShoppingPeople.shoppingPeople.getPriceForBuyShops());
        cfInfoAdapter = new CfInfoAdapter(context);
        cfListView.setAdapter(cfInfoAdapter);
        MousekeTools.setListViewHeightBasedOnChildren(cfListView);
        // The click listener on the list rows receives this module so it can call the edit methods
        // below.
        cfListView.setOnItemClickListener(new SubsidyOrderModuleOrderInfoClickListener(this));
    }

    /** 检查是否选择安装门店 **/
    final boolean checkSetShop() {
        // Fails only for a non-service order with installation chosen and an empty shop text. It
        // reads the displayed text, which spotliveOnResume fills from
        // SubsidyShopsModule.selectShop.
        boolean setted = true;
        if (isServiceProduct == false) {
            if (install) {
                String shopname = yue_context.getText().toString();
                if (shopname == null || shopname.equals("")) {
                    setted = false;
                }
                if (!setted) {
                    Toast.makeText(context, "请选择安装门店", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        return setted;
    }

    /** 检查时间是否设置 **/
    final boolean checkSetTime() {
        // Under the same conditions as checkSetShop, both the date text and the time text must be
        // non-empty; one toast covers either gap.
        boolean setted = true;
        if (isServiceProduct == false) {
            if (install) {
                String getDate = getDate_context.getText().toString();
                String getTime = getTime_context.getText().toString();
                if (getDate == null || getDate.equals("")) {
                    setted = false;
                }
                if (getTime == null || getTime.equals("")) {
                    setted = false;
                }
                if (!setted) {
                    Toast.makeText(context, "请选择安装时间", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        return setted;
    }

    /** 检查选择的时间是否满足最短时间 **/
    final boolean chooseTimeIsRight() {
        // The date text, the time text and "-00" seconds are joined, so the two texts must
        // together read yyyy-MM-dd-HH-mm. The time must be at least 3,600,000 ms ahead: 59 minutes
        // ahead gives 3,540,000 and fails. A parse failure yields 0, which also fails.
        boolean isRight = true;
        if (isServiceProduct == false) {
            if (install) {
                StringBuffer sb = new StringBuffer();
                sb.append(getDate_context.getText().toString()).append(
                        getTime_context.getText().toString());
                sb.append("-00");
                long nowTime = System.currentTimeMillis();
                long needTime = getTime(sb.toString());
                boolean right = (needTime - nowTime >= delayHours * 60 * 60 * 1000) ? true
                        : false;
                if (!right) {
                    Toast.makeText(context, "请选择下单之后至少1小时安装",
                            Toast.LENGTH_SHORT).show();
                }
                isRight = right ? true : false;
            }
        }
        return isRight;
    }

    /** 时间字符串转成long类型 **/
    private long getTime(String date) {
        // The pattern uses the default locale's time zone. On a ParseException the stack trace is
        // printed and 0 is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        long time = 0l;
        try {
            time = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /** 显示时间选择Dialog **/
    final void showTimeDialog() {
        createTimeDialog().show();
    }

    private TimePickerDialog createTimeDialog() {
        // The dialog opens at the current hour and minute in 24-hour mode.
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(context, timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        return dialog;
    }

    /** 显示日期选择Dialog **/
    private DatePickerDialog createDateDialog() {
        // The dialog opens on today's date; Calendar.MONTH is zero-based, as DatePickerDialog
        // expects.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    /** 显示选择安装日期的Dialog **/
    final void showDialog() {
        createDateDialog().show();
    }

    private void updateAddress() {
        // The saved address is re-read on every resume. With none saved, only a prompt is shown
        // and the phone and address lines are hidden.
        AddressInfo addressInfo = ShoppingPeople.shoppingPeople
                .getAddressInfoFromShared();
        if (addressInfo == null) {
            allInfoName.setText("联系人地址");
            allInfoPhone.setVisibility(View.GONE);
            allInfoAddress.setVisibility(View.GONE);
        } else {
            allInfoPhone.setVisibility(View.VISIBLE);
            allInfoAddress.setVisibility(View.VISIBLE);
            allInfoName.setText(addressInfo.username);
            allInfoPhone.setText(addressInfo.phone);
            allInfoAddress.setText(addressInfo.address);
        }
    }

    final void editReceiveAddress() {
        // Opens another level through the inherited displayNextLevel; the address row is refreshed
        // by updateAddress on return.
        displayNextLevel(null, null, "100034", "",
                null);
    }

    final void editPayWay() {
        // dialogStyle must be set before the sheet opens, because the shared onOtherButtonClick
        // callback branches on it.
        dialogStyle = 0;
        initCurrentStr(dialogStyle);
        showActionSheet();
    }

    final void editInvoiceInfo() {
        // Style 2 offers the three invoice kinds, in the same order as the invoiceMap keys.
        dialogStyle = 2;
        initCurrentStr(dialogStyle);
        showActionSheet();
    }

    private void showActionSheet() {
        // The context must be a FragmentActivity, because the sheet is shown through its support
        // fragment manager.
        ActionSheet
                .createBuilder(context,
                        ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // For payment, index 0 maps to code 1 and index 1 to code 2; initCurrentStr offers one
        // payment label, so only index 0 arises. For invoice, the index equals the state.
        switch (dialogStyle) {
        case 0:
            switch (index) {
            case 0:
                payStateCurrent = 1;
                break;
            case 1:
                payStateCurrent = 2;
                break;
            }
            break;
        case 1:
            break;
        case 2:
            switch (index) {
            case 0:
                invoiceInfo_currentState = 0;
                break;
            case 1:
                invoiceInfo_currentState = 1;
                break;
            case 2:
                invoiceInfo_currentState = 2;
                break;
            }
            // Stores the new invoice kind without checking the typed title; the title is checked
            // only when saveInvoice(true) is called.
            saveInvoice(false);
        }
        // Only the payment choice is actually written and read back. The reload copies the code
        // into ShoppingPeople.payWay.
        saveState2SharedP(dialogStyle);
        getStateFromSharedP(dialogStyle);
        // The rows are rebuilt and redrawn, which also resets the coupon row to its placeholder
        // text until afterGetUserInfo runs again.
        initCfListValue();
        if (cfInfoAdapter != null)
            cfInfoAdapter.notifyDataSetChanged();
        showInvoice();
    }

    List showList;

    private void initCurrentStr(int dialogStyle) {
        // The option order here must match the index mapping in onOtherButtonClick.
        showList = new ArrayList<String>();

        switch (dialogStyle) {
        case 0:
            showList.add("支付宝快捷支付");
            break;
        case 2:
            showList.add("不开发票");
            showList.add("个人");
            showList.add("公司");
            break;
        default:
            break;
        }
        int size = showList.size();
        currentStr = (String[]) showList.toArray(new String[size]);
    }

    private void saveState2SharedP(int dialogStyle) {
        // Only style 0 stores anything: a JSON object holding payStateCurrent under savePayState.
        // commit writes it synchronously.
        JSONObject jsonObject = new JSONObject();
        switch (dialogStyle) {
        case 0:
            try {
                jsonObject.put("savePayState", payStateCurrent);
                SpotLiveEngine.userInfo.edit()
                        .putString("savePayState_sharedp_key", jsonObject
                                .toString())
                        .commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 1:
            break;
        case 2:
            break;
        }
    }

    /**
     * An empty or missing string makes the JSONObject constructor throw JSONException. The
     * exception is caught, leaving payStateCurrent and ShoppingPeople.payWay unchanged. A stored 0
     * is turned into 1.
     */
    private static void getStateFromSharedP(int dialogStyle) {
        switch (dialogStyle) {
        case 0:
            try {
                String jsonStr = SpotLiveEngine.userInfo
                        .getString("savePayState_sharedp_key", "");
                JSONObject jsonObject = new JSONObject(jsonStr);
                payStateCurrent = jsonObject
                        .getInt("savePayState");
                if (payStateCurrent == 0) {
                    payStateCurrent = 1;
                }
                ShoppingPeople.payWay = payStateCurrent;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 1:
            break;
        case 2:
        }
    }

    private void showInvoice() {
        // The persisted state replaces the static field before the layout is shown or hidden.
        getInvoiceInfoStateFromSharedP();
        if (invoiceInfo_currentState == 0) {
            invoiceLayout.setVisibility(View.GONE);
        } else {
            invoiceLayout.setVisibility(View.VISIBLE);
        }
        invoiceTitle.setText("发票抬头:");
        // The title field is filled with the saved personal or company title; for state 0 its text
        // is left as it was.
        if (invoiceInfo_currentState == 1) {
            invoiceContext.setText(CheckOrderModule.taitou_geren);
        }
        else if (invoiceInfo_currentState == 2){
            invoiceContext.setText(CheckOrderModule.taitou_com);
        }
        invoiceContext.setHint(defaultTitle);
        invoiceContext.setEnabled(true);
    }

    /**
     * With doit true and an invoice wanted, the typed title is trimmed and checked, and false is
     * returned if it is empty or equals the hint. Otherwise the title is stored for the current
     * kind and persisted, and true is returned.
     */
    final boolean saveInvoice(boolean doit) {
        if (invoiceInfo_currentState != 0 && doit) {
            CheckOrderModule.default_Taitou = ((invoiceContext.getText()
                    .toString().trim()));
            if (CheckOrderModule.default_Taitou.equals("")
                    || CheckOrderModule.default_Taitou.equals(defaultTitle)) {
                Toast.makeText(context, defaultTitle, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }
        // Each case passes null for the title it does not change, so saveInvoiceInfoState2SharedP
        // keeps the other kind's existing title.
        switch (invoiceInfo_currentState) {
        case 0:
            saveInvoiceInfoState2SharedP(invoiceInfo_currentState, null, null);
            break;
        case 1:
            if (doit) {
                CheckOrderModule.taitou_geren = CheckOrderModule.default_Taitou;
            }
            saveInvoiceInfoState2SharedP(invoiceInfo_currentState,
                    CheckOrderModule.taitou_geren, null);
            break;
        case 2:
            if (doit) {
                CheckOrderModule.taitou_com = CheckOrderModule.default_Taitou;
            }
            saveInvoiceInfoState2SharedP(invoiceInfo_currentState, null,
                    CheckOrderModule.taitou_com);
            break;
        }
        ShoppingPeople.invoiceInfo = invoiceInfo_currentState;
        // On the doit false path, default_Taitou keeps whatever value it held before.
        ShoppingPeople.invoiceInfo_title = CheckOrderModule.default_Taitou;
        return true;
    }

    private static void getInvoiceInfoStateFromSharedP() {
        // Keys are read in order: state, then personal title, then company title. A missing key
        // throws and skips the assignments after it, which are logged.
        String jsonStr = SpotLiveEngine.userInfo.getString("invoiceInfo", "");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            invoiceInfo_currentState = jsonObject.getInt("invoiceInfo_state_key");
            CheckOrderModule.taitou_geren = jsonObject.getString("invoiceInfo_taitou_geren_key");
            CheckOrderModule.taitou_com = jsonObject.getString("invoiceInfo_taitou_com_key");
            if (invoiceInfo_currentState == 0) {
                invoiceInfo_currentState = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveInvoiceInfoState2SharedP(int saveState, String geren,
            String com) {
        // A null argument falls back to the current CheckOrderModule title. If that is also null,
        // JSONObject.put removes the key, and the reader then stops at it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("invoiceInfo_state_key", saveState);
            if (geren != null) {
                jsonObject.put("invoiceInfo_taitou_geren_key", geren);
            } else {
                jsonObject.put("invoiceInfo_taitou_geren_key", CheckOrderModule.taitou_geren);
            }
            if (com != null) {
                jsonObject.put("invoiceInfo_taitou_com_key", com);
            } else {
                jsonObject.put("invoiceInfo_taitou_com_key", CheckOrderModule.taitou_com);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpotLiveEngine.userInfo.edit().putString("invoiceInfo", jsonObject.toString()).commit();
    }

    @Override
    public void afterGetUserInfo(String result) {
        // The coupon row says coupons are available only if some coupon key's product list
        // contains a cart item's pid. For example, with cart pids 7 and 9 and coupons {1:[7],
        // 2:[3]}, key 1 matches. Every missing or null step leads to "none".
        UserInfo userInfo = UserInfo.getUserInfo(result);
        if (userInfo != null) {
            Coupon coupon = userInfo.getCoupon();
            if (coupon != null) {
                Map<Long, List<ProductsBandCoupon>> products = coupon
                        .getProducts();
                if (products != null) {
                    List<Goods> buyShops = ShoppingPeople.shoppingPeople
                            .getBuyShops();
                    List<Long> idls = new ArrayList<Long>();
                    for (Goods buy : buyShops) {
                        int pid = buy.getPid();
                        for (Long key : products.keySet()) {
                            List<ProductsBandCoupon> list = products.get(key);
                            for (ProductsBandCoupon cp : list) {
                                if ((pid - cp.id) != 0) {
                                    continue;
                                }
                                // idls collects distinct coupon keys; only whether it is empty is
                                // used.
                                if (!idls.contains(key)) {
                                    idls.add(key);
                                }
                            }
                        }
                    }
                    if (idls.size() > 0) {
                        youhui.value = "有可用的优惠券";
                        hasCoupons = true;
                    } else {
                        youhui.value = "没有可用的优惠券";
                        hasCoupons = false;
                    }
                } else {
                    youhui.value = "没有可用的优惠券";
                    hasCoupons = false;
                }
            } else {
                youhui.value = "没有可用的优惠券";
                hasCoupons = false;
            }
        } else {
            youhui.value = "没有可用的优惠券";
            hasCoupons = false;
        }
        // cfInfoAdapter must already exist, so this callback has to follow setAndStart.
        cfInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the outer cfList. getItem returns the position and getItemId always returns 0.
     */
    class CfInfoAdapter extends BaseAdapter {
        Context context;
        LinearLayout itemLayout;

        public CfInfoAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return cfList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            // A row is inflated only when none is recycled; its holder is cached in the tag so
            // recycled rows skip the view lookups.
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                itemLayout = (LinearLayout) View
                        .inflate(
                                context,
                                ResourceRegistry
                                        .getResourceId("R.layout.shopping_check_order_cf_info_list_item"),
                                null);
                holder.txt_title = (TextView) itemLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.shopping_check_order_cf_list_item_txt"));
                holder.txt_title.setTextSize(currentUITxtSize);
                holder.txt_subTitle = (TextView) itemLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.shopping_check_order_cf_list_item_currentstate"));
                holder.txt_subTitle.setTextSize(currentUITxtSize - 1);
                holder.spotliveImageView = (SpotliveImageView) itemLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.shopping_check_order_cf_list_item_img"));
                itemLayout.setBackgroundResource(ResourceRegistry
                        .getResourceId("R.drawable.listview_bg_item"));
                convertView = itemLayout;
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            OrderInfoKeyValue orderInfoKeyValue = (OrderInfoKeyValue) cfList
                    .get(position);
            // Name and value are rebound on every call, so recycled rows always show the current
            // row object's text.
            holder.txt_title.setText(orderInfoKeyValue.name);
            holder.txt_subTitle.setText(orderInfoKeyValue.value);
            holder.spotliveImageView.setImageResource(ResourceRegistry
                    .getResourceId("R.drawable.vanilla_right"));
            return convertView;
        }
    }

    /**
     * Mutable label and value pair for one settings row; the adapter reads both fields each time
     * it binds a row.
     */
    class OrderInfoKeyValue {
        public String name;
        public String value;
    }

    /**
     * Adapter over the outer currentGoods list, so its row count follows initCurrentShopList.
     */
    class ShopsInfoAdapter extends BaseAdapter {
        Context context;
        int imgSize;
        LinearLayout shopMainLayout;
        LinearLayout.LayoutParams params_img;

        public ShopsInfoAdapter(Context context) {
            super();
            this.context = context;
            // Thumbnail size is one fifth of the screen width.
            imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
        }

        @Override
        public int getCount() {
            return currentGoods.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                shopMainLayout = (LinearLayout) View
                        .inflate(context, ResourceRegistry.getResourceId("R.layout.check_order_list_item"),
                                null);
                holder.txt_title_context = (TextView) shopMainLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.check_order_list_item_name_context"));
                holder.txt_title_context.setTextSize(currentUITxtSize);
                holder.txt_title_context.setMaxLines(2);
                holder.txt_subTitle_context = (TextView) shopMainLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.check_order_list_item_num_context"));
                holder.txt_subTitle_context.setTextSize(currentUITxtSize);
                holder.txt_data_context = (TextView) shopMainLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.check_order_list_item_price_context"));
                holder.txt_data_context.setTextSize(currentUITxtSize);
                holder.spotliveImageView = (SpotliveImageView) shopMainLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.check_order_list_item_shopimg"));
                holder.txt_attrs = (TextView) shopMainLayout
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.check_order_list_attrs"));
                holder.txt_attrs.setTextSize(currentUITxtSize - 1);
                holder.txt_attrs.setTextColor(Color.GRAY);
                shopMainLayout
                        .setBackgroundResource(ResourceRegistry
                                .getResourceId("R.drawable.listview_bg_item"));
                convertView = shopMainLayout;
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            Goods goods = (Goods) currentGoods.get(position);
            holder.txt_title_context.setText(goods.getGoodsName());
            holder.txt_subTitle_context.setText("x" + goods.getGoodsNum());
            holder.txt_data_context.setText("¥" + goods.getGoodsPrice());
            // In the Yangche app, attributes are built as "key:value " pairs from the goods JSON;
            // otherwise ShoppingPeople supplies the text. An empty result hides the attribute
            // line.
            String attrsForShop = "";
            if (CurrentApp.currentAppIsYangche()) {
                StringBuffer sb = new StringBuffer();
                JSONObject attrJsonStr = goods.getAttrJsonStr();
                if (attrJsonStr != null) {
                    Iterator iterator = attrJsonStr.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        try {
                            String value = attrJsonStr.getString(key);
                            sb.append(key + ":" + value + " ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    attrsForShop = sb.toString();
                }
            } else {
                attrsForShop = ShoppingPeople.shoppingPeople.getAttrText(goods);
            }
            if (attrsForShop != null && !"".equals(attrsForShop)) {
                holder.txt_attrs.setText(attrsForShop);
            } else {
                holder.txt_attrs.setVisibility(View.GONE);
            }
            // The image descriptor is built from the goods image id with fixed size and type
            // arguments, and the URL also depends on the modify time; no_image_icone is the
            // fallback resource.
            holder.pis = MousekeTools.getImagePis(
                    goods.getGoodsImageId() + "", "0",
                    DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
            String url = MousekeTools.makeMerchantsImageUrl(
                    goods.getModifyTime(), holder.pis);
            holder.spotliveImageView.setImageUrl(goods.getHasImage(), url,
                    holder.pis, null, ResourceRegistry
                            .getResourceId("R.drawable.no_image_icone"), true);

            return convertView;
        }
    }
}
