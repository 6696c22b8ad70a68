/*
 * Shows one freight product's details and lets the user enter a price bid, or shows an existing
 * bid read-only. Its input comes from the static currentProduct and currentGoodsBid fields, which
 * must be set before setAndStart. setAndStart loads the product's addresses, inflates and fills
 * the layout, then creates the UI update handler and posts refreshes through it.
 * sendBiddingRequest posts a bid for currentProduct as JSON, and its answer goes to
 * WuliushijieBiddingBidResponseListener. The buyer response listener writes currentUserInfo and
 * then asks the same handler to refresh.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieBidding extends SpotliveModule {
    /**
     * Shared static input. When non-null, the screen shows this existing bid read-only: the price
     * is filled in, submit is hidden, and the bid's seller becomes currentUserInfo. When null, the
     * user can enter a new bid.
     */
    public static WuliushijieGoodsBid currentGoodsBid = null;
    /**
     * Shared static input that must be set before setAndStart. initMainlayout and
     * sendBiddingRequest dereference it directly, with no null check.
     */
    public static MerchantsProduct currentProduct = null;
    AddressAdapter addressAdapter;
    AyListView addressList;
    ImageView callPhoneImg;
    TextView_Login carType;
    TextView_Login carTypeTitle;
    TextView_Login creatTime;
    TextView_Login creatTimeTitle;
    String currentPhoneNumber;
    UserInfo currentUserInfo;
    TextView_Login distance;
    ImageView distanceIcon;
    TextView_Login distanceTitle;
    SuyunSingleAddressInfo end;
    TextView_Login goodsMsg;
    TextView_Login goodsMsgTitle;
    TextView_Login goodsName;
    TextView_Login goodsNameTitle;
    TextView_Login goodsTiji;
    TextView_Login goodsTijiTitle;
    TextView_Login goodsWeight;
    TextView_Login goodsWeightTitle;
    int iconSize;
    LinearLayout.LayoutParams iconP;
    LinearLayout.LayoutParams iconParams;
    LinearLayout mainLayout;
    int margin;
    TextView_Login price;
    TextView_Login priceTitle;
    SpotliveImageView sijiIcon;
    TextView_Login sijiName;
    TextView_Login sijiPhone;
    SuyunSingleAddressInfo start;
    /**
     * Text size for the submit button, two units below the configured window title size.
     */
    int currentTXTSize = (DalratorConfSetting.window_title_txtsize - 2);
    /**
     * Address entries shown in addressList. initAddressInfos replaces this empty list with the
     * product's addresses. The item click listener indexes into this same list, so it must stay
     * the list handed to the adapter or tapped positions will not match the rows.
     */
    List addressInfos = new ArrayList();
    AyButton submit;
    EditText_Login submitPrice;
    TextView_Login submitPriceTitle;
    UpdateUiHandler updateUiHandler;
    TextView_Login userCarTime;
    TextView_Login userCarTimeTitle;
    LinearLayout userInfoLayout;

    /**
     * Precomputes two sets of layout params. iconP is a square a fifth of the screen width; a 1080
     * px screen gives 216. iconParams is a drawableSize square with a margin of drawableSize / 5
     * on every side, using integer division, so 48 gives 9.
     */
    public WuliushijieBidding(Context context) {
        super(context);
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        this.iconP = new LinearLayout.LayoutParams(w, w);
        w = SuyunOrderStep1Module.drawableSize;
        this.margin = SuyunOrderStep1Module.drawableSize / 5;
        this.iconParams = new LinearLayout.LayoutParams(w, w);
        this.iconParams.setMargins(this.margin, this.margin, this.margin, this.margin);
    }

    /**
     * The order of steps matters. Addresses load before the layout so the adapter receives the
     * product's list, and the handler is created only after every view is bound. With no current
     * bid the user info lookup runs. Otherwise the bid's seller is taken as currentUserInfo and a
     * second refresh is posted to show it.
     */
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("我的报价");
        initAddressInfos();
        initMainlayout();
        this.updateUiHandler = new UpdateUiHandler(new WuliushijieBiddingUpdateUiListener(this));
        this.updateUiHandler.sendUpdateUiMsg();
        if (currentGoodsBid == null) {
            getUserInfoForGoods();
        } else {
            this.currentUserInfo = currentGoodsBid.seller;
            this.updateUiHandler.sendUpdateUiMsg();
        }
    }

    /**
     * Called only on the path where no current bid exists.
     */
    private void getUserInfoForGoods() {
    }

    final void updateMainUi() {
    }

    public void ayRecycle() {
        super.ayRecycle();
    }

    /**
     * Inflates the bid layout into the sliding container, binds each view, and fills the views
     * from currentProduct. The mileage, use time, car type, message and volume texts are read from
     * the product's OTHERINFO group by key through WuliushijieTools.getResultOfAttr.
     */
    private void initMainlayout() {
        this.mainLayout = (LinearLayout) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.wuliushijie_bidding"), null);
        this.userInfoLayout = (LinearLayout) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_userinfo_layout"));
        // 8 is View.GONE, so the user info block starts hidden.
        this.userInfoLayout.setVisibility(8);
        this.addressList = (AyListView) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_addresslist"));
        showSlidelayout();
        this.hasSlideCurrentLayout.addView(this.mainLayout, this.params);
        this.addressAdapter = new AddressAdapter(this.context);
        // The adapter shares addressInfos, so a click position maps one to one onto that list.
        // Name and phone display are switched off in the rows and province/city/district display
        // is switched on.
        this.addressAdapter.setList(this.addressInfos);
        this.addressAdapter.hideName();
        this.addressAdapter.hidePhone();
        this.addressAdapter.showPCD(true);
        this.addressList.setAdapter(this.addressAdapter);
        this.addressList.setOnItemClickListener(new WuliushijieBiddingAddressClickListener(this));
        this.sijiIcon = (SpotliveImageView) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_icon"));
        this.sijiName = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_name"));
        this.priceTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_price_title"));
        this.price = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_price"));
        // The item price row is hidden, because the bid amount is shown in submitPrice instead.
        this.priceTitle.setVisibility(8);
        this.price.setVisibility(8);
        this.sijiPhone = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_phone"));
        this.callPhoneImg = (ImageView) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_right_icon"));
        // 0 is View.VISIBLE, so the phone text and the call icon always show. Tapping the icon
        // goes to WuliushijieBiddingCallListener.
        this.sijiPhone.setVisibility(0);
        this.callPhoneImg.setVisibility(0);
        this.callPhoneImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_phone"));
        this.callPhoneImg.setOnClickListener(new WuliushijieBiddingCallListener(this));
        this.carTypeTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_car_type_title"));
        this.carType = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_car_type"));
        this.userCarTimeTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_usercar_time_title"));
        this.userCarTime = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_usercar_time"));
        this.creatTimeTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_creat_time_title"));
        this.creatTime = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_creat_time"));
        this.distanceIcon = (ImageView) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_distance_title_icon"));
        this.distanceTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_distance_title"));
        this.distance = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_distance"));
        this.goodsWeightTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_weight_title"));
        this.goodsWeight = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_weight"));
        this.goodsTijiTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_tiji_title"));
        this.goodsTiji = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_tiji"));
        this.goodsNameTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_goods_name_title"));
        this.goodsName = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_goods_name"));
        this.goodsMsgTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_message_title"));
        this.goodsMsg = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_message"));
        this.submitPrice = (EditText_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_price"));
        this.submitPrice.setHint("请输入");
        this.submitPrice.setHintTextColor(ThemeColors.colorLightGray);
        this.submitPriceTitle = (TextView_Login) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_price_title"));
        this.submit = (AyButton) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.bidding_submit"));
        this.distance.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MILEAGE"));
        this.distanceIcon.setImageResource(ResourceRegistry.getResourceId("R.drawable.wuliushijie_distance"));
        this.distanceIcon.setLayoutParams(this.iconParams);
        this.userCarTime.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "USETIME"));
        this.carType.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "CARTYPE"));
        // The creation time is the product's getNewFrom value formatted by ShopOrder.getStrTime.
        this.creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));
        this.goodsName.setText(currentProduct.getName());
        this.goodsWeight.setText(currentProduct.getWeightShowForWLSJ());
        this.goodsMsg.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "MESSAGE"));
        this.goodsTiji.setText(WuliushijieTools.getResultOfAttr(currentProduct, "OTHERINFO", "VOLUME"));
        this.sijiIcon.setLayoutParams(this.iconP);
        this.submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"), ResourceRegistry.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"), -16777216, ThemeColors.colorWhite);
        this.submit.setText("提交");
        this.submit.setTextSize(this.currentTXTSize);
        this.submit.setOnClickListener(new WuliushijieBiddingSubmitListener(this));
        // An existing bid makes the price read-only. Submit is hidden, the field holds the bid
        // price in text form, focus is turned off, and the text is coloured orange-red. Without a
        // bid, submit shows and the field accepts input.
        if (currentGoodsBid != null) {
            this.submit.setVisibility(8);
            this.submitPrice.setText(new StringBuilder(String.valueOf(currentGoodsBid.price)).toString());
            this.submitPrice.setFocusable(false);
            this.submitPrice.setTextColor(ThemeColors.colorOrangeRed);
        } else {
            this.submit.setVisibility(0);
            this.submitPrice.setFocusable(true);
        }
        this.submitPriceTitle.setText("我的报价");
    }

    /**
     * Replaces the initial empty list, so it must run before initMainlayout hands addressInfos to
     * the adapter.
     */
    private void initAddressInfos() {
        this.addressInfos = WuliushijieTools.getAddressListFromProduct(currentProduct);
    }

    /**
     * Builds the add-bid request body for currentProduct with the given message and price. It then
     * runs the request as the first task under this module's taskTag, and the response is handled
     * by WuliushijieBiddingBidResponseListener.
     */
    final void sendBiddingRequest(String content, double price) {
        JSONObject params = new JSONObject();
        try {
            params.put("op", "add");
            params.put("title", "保险费配套");
            params.put("message", content);
            params.put("price", price);
            params.put("pid", currentProduct.getId());
            params.put("nbMinutes", 7200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(this.context);
        task.setRequestUrl(DalratorConfSetting.CR_bidding_product, params);
        task.setResponseListener(new WuliushijieBiddingBidResponseListener(this));
        task.executeFirst(this.taskTag);
    }
}
