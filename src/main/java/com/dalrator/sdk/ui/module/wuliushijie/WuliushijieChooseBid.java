/*
 * Shows the confirmation page for a bid chosen on a transport order, lets the user add insurance,
 * and submits the order for payment. The static currentProduct and currentBid must be set before
 * setAndStart and are cleared in ayRecycle. setAndStart builds the views and queues a UI refresh
 * through UpdateUiHandler, then fetches fresh product data; on success it replaces currentProduct,
 * takes the first up-sell product as the insurance item, and refreshes again. Toggling insurance
 * flips currentChoose, which drives the checkbox icon, the amounts and the goods list. Both pay
 * buttons go through getOrderNumberAndPay, which builds the goods, addresses and options JSON and
 * sends them with SuyunSubmitTask.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieChooseBid extends SpotliveModule {

    /**
     * Shared across instances. initMainLayout and getMerchantsData dereference it without a null
     * check, so a caller must set it before setAndStart. A successful fetch replaces it with the
     * server's copy.
     */
    public static MerchantsProduct currentProduct = null;
    /**
     * The chosen bid, whose price is the freight and whose seller supplies the name, avatar and
     * discount text. updateMainUi reads it before its own null check, so it must be non-null
     * whenever a refresh runs.
     */
    public static WuliushijieGoodsBid currentBid = null;

    /**
     * Icon side is a fifth of the screen width, so a 1080 px wide screen gives a 216 x 216 avatar.
     */
    public WuliushijieChooseBid(Context context) {
        super(context);
        int icontxtSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        iconP = new LinearLayout.LayoutParams(icontxtSize, icontxtSize);
    }

    /**
     * Each drawable gets square bounds of drawableSize because setCompoundDrawables draws with the
     * bounds already set on the drawable. Without setBounds the icons would not show.
     */
    private void initDrawable() {
        sf_select_red = context.getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.sf_select_red"));
        sf_select_red
                .setBounds(0, 0, drawableSize, drawableSize);
        sf_select_gray = context.getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.sf_select_gray"));
        sf_select_gray.setBounds(0, 0, drawableSize, drawableSize);

        payDrawable = context.getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.suyun_icon_rmb"));
        payDrawable.setBounds(0, 0, drawableSize,
                drawableSize);
    }

    @Override
    public void setAndStart(AyTransaction ayTran) {
        initDrawable();
        initMainLayout();

        updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
            @Override
            public void onUpdateUi() {
                updateMainUi();
            }
        });
        updateUiHandler.sendUpdateUiMsg();

        getMerchantsData();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        currentProduct = null;
        currentBid = null;
    }

    /**
     * Requests the product by id and, on success, swaps in the fetched product and its insurance
     * price. The arguments 7, null and -1 are passed to MerchantsTask as they stand. An empty
     * start or a failure leaves the page as it is.
     */
    private void getMerchantsData() {
        MerchantsTask task = new MerchantsTask(context, currentProduct.getId()
                + "", 7, null, -1);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String jsonStr) {
                // Stays empty when the reply has no "options" key or is not valid JSON. The size
                // check below then skips the update if no product is parsed from it.
                String options = "";
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("options"))
                        options = jsonObject.getString("options");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<MerchantsProduct> list = MerchantsProduct
                        .getMerchantsProductsFromStr(options);
                if (list != null && list.size() > 0) {
                    currentProduct = list.get(0);
                    List<MerchantsProduct> productSet = currentProduct
                            .getUpSellsProductSet();
                    // Only the first up-sell product is used as insurance, and its default price
                    // becomes toubaoMoney. With no up-sell, toubaoMoney keeps 0, so the insurance
                    // line reads ¥0.0.
                    if (productSet.size() > 0) {
                        toubaoProduct = productSet.get(0);
                        toubaoMoney = toubaoProduct.getPricing()
                                .getDefaultPrice().price;
                    }
                    updateUiHandler.sendUpdateUiMsg();
                }

            }

            @Override
            public void onFailed() {
            }
        });
        task.executeFirst(taskTag);
    }

    LinearLayout mainLayout;
    LinearLayout.LayoutParams iconP;
    TextView_Login carTypeTitle, carType, userCarTimeTitle, userCarTime,
            creatTimeTitle, creatTime;
    TextView_Login sijiName, priceTitle, price, toubao_youhui;
    TextView_Login chooseToubaoTitle, chooseToubaoMoney, choosePayTitle,
            choosePayWay, orderMoneyTitle,
            orderMoney;

    TextView_Login postMoneyTitle, postMoney, baoxianMoneyTitle, baoxianMoney;
    SpotliveImageView sijiIcon;

    /**
     * Integer division, so a 1080 px wide screen gives 83 px icons.
     */
    int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 13;
    Drawable sf_select_red, sf_select_gray, payDrawable;

    /**
     * True while insurance is selected. It adds the insurance price to the total and the insurance
     * goods to the order.
     */
    boolean currentChoose = false;

    AyButton submit, submitDelay;
    /**
     * Button text size is two less than the configured window title size; the discount line uses
     * two less again.
     */
    private int currentTXTSize = DalratorConfSetting.window_title_txtsize - 2;
    /**
     * Set on the first insurance toggle. From then on updateMainUi stops refilling the bid header,
     * which insurance does not change.
     */
    boolean afterClickToubao = false;

    private void initMainLayout() {
        mainLayout = (LinearLayout) View
                .inflate(
                        context,
                        ResourceRegistry
                                .getResourceId("R.layout.wuliushijie_choosebid"),
                        null);

        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        // 找控件
        carTypeTitle = (TextView_Login) findViewById(
                mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.choosebid_car_type_title"));
        carType = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choosebid_car_type"));
        // Car type, use time and creation time are filled once here from the product present at
        // layout time. updateMainUi does not rewrite them after the fetch.
        carType.setText(WuliushijieTools.getResultOfAttr(currentProduct,
                "OTHERINFO",
                "CARTYPE"));

        userCarTimeTitle = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.choosebid_usercar_time_title"));
        userCarTime = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choosebid_usercar_time"));
        userCarTime.setText(WuliushijieTools.getResultOfAttr(currentProduct,
                "OTHERINFO",
                "USETIME"));

        creatTimeTitle = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry
                        .getResourceId("R.id.choosebid_creat_time_title"));
        creatTime = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choosebid_creat_time"));
        creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));

        sijiIcon = (SpotliveImageView) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_icon"));
        sijiName = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_name"));
        priceTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.buyer_bids_siji_item_price_title"));
        price = (TextView_Login) findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.buyer_bids_siji_item_price"));

        toubao_youhui = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_toubao_youhui"));
        chooseToubaoTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_toubao"));
        chooseToubaoMoney = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_toubao_money"));

        choosePayTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_choose_pay"));
        choosePayWay = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_toubao_payway"));

        orderMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_order_money_title"));
        orderMoney = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_order_money"));
        postMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_order_post_money_title"));
        postMoney = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_order_post_money"));
        baoxianMoneyTitle = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_order_toubao_money_title"));
        baoxianMoney = (TextView_Login) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_order_toubao_money"));

        submit = (AyButton) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_submit"));
        // The two buttons get mirrored background and colour pairs, red on white against white on
        // red.
        submit.setBackGroundResource(
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                ThemeColors.colorCrimson,
                ThemeColors.colorWhite);
        submit.setText("立即支付");
        submit.setTextSize(currentTXTSize);

        submitDelay = (AyButton) findViewById(mainLayout, ResourceRegistry
                .getResourceId("R.id.choosebid_submit_delay"));
        submitDelay.setBackGroundResource(
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
                ThemeColors.colorWhite,
                ThemeColors.colorCrimson);
        submitDelay.setText("装车再付");
        submitDelay.setTextSize(currentTXTSize);

        price.setTextColor(ThemeColors.colorCrimson);
        orderMoney.setTextColor(ThemeColors.colorCrimson);
        choosePayWay.setTextColor(ThemeColors.colorEmerald);
        toubao_youhui.setTextColor(Color.GRAY);
        chooseToubaoMoney.setTextColor(ThemeColors.colorCrimson);
        toubao_youhui.setTextSize(currentTXTSize - 2);

        sijiIcon.setLayoutParams(iconP);

        // Flips the selection, updates the icon at once, then queues a full refresh so the totals
        // follow.
        chooseToubaoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentChoose) {
                    currentChoose = false;
                } else {
                    currentChoose = true;
                }
                chooseYesOrNo();
                afterClickToubao = true;
                updateUiHandler.sendUpdateUiMsg();
            }
        });
        // The double-click guard drops rapid repeats. afterPay is true for the pay-now button and
        // false for the pay-after-loading button; the flag is only passed on to the submit
        // listener.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    getOrderNumberAndPay(true);
            }
        });
        submitDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    getOrderNumberAndPay(false);
            }
        });
    }

    /**
     * Runs on each update message. Example: bid price 200 and insurance 15 with insurance chosen
     * gives an order total of ¥215.0 and insurance of ¥15.0. Unchosen, it gives ¥200.0 and ¥0.0.
     */
    final void updateMainUi() {
        chooseYesOrNo();
        setYouhuiMsg(currentBid.seller);

        String value = WuliushijieTools.getResultOfAttr(currentProduct,
                "OTHERINFO",
                "GOODSVALUE");
        // The goods value attribute is shown in units of 万元 inside the insurance question.
        chooseToubaoTitle.setText("是否投保" + value + "万元");

        chooseToubaoMoney.setText("¥" + getToubaoMoney());
        orderMoney.setText("¥" + getTotalMoney());
        postMoney.setText("¥" + currentBid.price);
        baoxianMoney.setText("¥" + getCurrentToubao());

        // The bid header, pay icon, driver name and avatar are filled only until the first
        // insurance toggle.
        if (afterClickToubao == false) {
            choosePayTitle.setCompoundDrawables(payDrawable, null, null, null);
            if (currentBid != null) {
                priceTitle.setText("报价:");
                price.setText("¥" + currentBid.price);
                sijiName.setText(currentBid.seller.getShowName());
                currentBid.seller.showPersonImg(sijiIcon);
            }
        }
    }

    /**
     * Picks the red or gray tick for the current insurance choice. Both the click handler and
     * updateMainUi call it.
     */
    final void chooseYesOrNo() {
        if (currentChoose) {
            chooseToubaoTitle.setCompoundDrawables(sf_select_red, null, null, null);
        } else {
            chooseToubaoTitle.setCompoundDrawables(sf_select_gray, null, null, null);
        }
    }

    /**
     * When true, getOrderNumberAndPay shows an "already submitted" message and does nothing else.
     */
    boolean hasGetOrder = false;
    String orderNumber;

    /**
     * The address list is rebuilt from the product on every call. The main goods always has
     * quantity 1, and the insurance goods is added with quantity 1 only while currentChoose is
     * true. The order is posted to the CR_New_Goods_OrderNumber_Zhifubao URL, and the listener
     * receives this module and the afterPay flag.
     */
    final void getOrderNumberAndPay(final boolean afterPay) {
        if (hasGetOrder) {
            AyDialog.showSimpleMsg(context, "订单已经提交过了");
            return;
        }
        initAddressInfos();

        // 运输对应订单
        if (currentProduct != null) {
            Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
            goods.setGoodsNum(1);

            Goods toubao = null;
            if (currentChoose) {
                toubao = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(toubaoProduct, null);
            }

            List<Goods> list = new ArrayList<>();
            list.add(goods);
            if (toubao != null) {
                toubao.setGoodsNum(1);
                list.add(toubao);
            }
            // The goods list and the addresses go into one OrderSubmitItem. The display options
            // JSON is attached before the task is built.
            OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(list, addressList);
            JSONObject options = makeSubmitOptionsJson();
            orderSubmitItem.setOptions(options);
            SuyunSubmitTask task = new SuyunSubmitTask(context, orderSubmitItem);
            task.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);

            task.setSuyunSubmitSuccessListener(new WuliushijieChooseBidSubmitListener(this, afterPay));
            task.executeFirst(taskTag);
        }
    }

    private JSONObject makeSubmitOptionsJson() {
        StringBuffer address = new StringBuffer();
        int size = addressList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SuyunSingleAddressInfo addressInfo = (SuyunSingleAddressInfo) addressList.get(i);
                if (i == 0) {
                    address.append("取货点:");
                } else if (i == (size - 1)) {
                    address.append("卸货点:");
                } else {
                    address.append("途经点:");
                }
                address.append(addressInfo.street);
                if (addressInfo.street2 != null && !addressInfo.street2.equals("")) {
                    address.append(" - " + addressInfo.street2);
                }
                address.append(" - " + addressInfo.lastname);
                address.append("(" + addressInfo.phone + ")");
                if (i != (size - 1))
                    address.append("<br/>");
            }
        }

        // Keys are display labels for the order. If any put throws, the exception is dropped and
        // the fields added so far are still returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("用车时间",
                    WuliushijieTools.getResultOfAttr(currentProduct,
                            "OTHERINFO",
                            "USETIME"));

            jsonObject.put("预计", WuliushijieTools.getResultOfAttr(currentProduct,
                    "OTHERINFO",
                    "MILEAGE"));

            jsonObject.put("订单车型",
                    WuliushijieTools.getResultOfAttr(currentProduct,
                            "OTHERINFO",
                            "CARTYPE"));

            double toubaoMoney = getToubaoMoney();
            double totalMoney = getTotalMoney();
            // With insurance chosen and priced, a total of 215.0 with insurance of 15.0 becomes
            // "215.0(含保险15.0元)". Otherwise, or when the insurance price is 0, it is just
            // "200.0"-style text.
            jsonObject.put("订单金额", ((toubaoMoney > 0) && currentChoose) ?
                    (totalMoney + "(含保险" + toubaoMoney + "元)") : "" + totalMoney);

            jsonObject.put("提交时间", ShopOrder.getStrTime(currentProduct.getNewFrom()));

            // The weight is divided by 1000.0 and shown in 吨, so 2500 becomes "2.5吨".
            jsonObject.put("货物重量", currentProduct.getWeight() / 1000.0 + "吨");

            jsonObject.put("货物体积",
                    WuliushijieTools.getResultOfAttr(currentProduct,
                            "OTHERINFO",
                            "VOLUME"));

            jsonObject.put("货物名称", currentProduct.getName());

            jsonObject.put("货主留言",
                    WuliushijieTools.getResultOfAttr(currentProduct,
                            "OTHERINFO",
                            "MESSAGE"));

        } catch (Exception e) {
        }

        return jsonObject;
    }

    List addressList;

    /**
     * Called at the start of each submit, so the addresses always come from the current product.
     */
    private void initAddressInfos() {
        addressList = WuliushijieTools
                .getAddressListFromProduct(currentProduct);
    }

    private double getToubaoMoney() {
        return toubaoMoney;
    }

    /**
     * Freight from the bid plus the insurance price only while insurance is selected, for example
     * 200 + 15 = 215.0.
     */
    private double getTotalMoney() {
        double totalMoney = 0 + currentBid.price;
        if (currentChoose) {
            totalMoney += getToubaoMoney();
        }
        return totalMoney;
    }

    /**
     * The insurance amount counted in the order: the fetched price while selected, otherwise 0.
     */
    private double getCurrentToubao() {
        if (currentChoose) {
            return getToubaoMoney();
        } else {
            return 0;
        }
    }

    /**
     * Both stay null or 0 until getMerchantsData finds an up-sell product.
     */
    MerchantsProduct toubaoProduct;
    double toubaoMoney = 0;
    UpdateUiHandler updateUiHandler;

    /**
     * Picks the discount text from the seller's member level name, mapped through
     * UserInfo.huiyuanNameValue. A null name is looked up as "other". A rate of "0.002" or "0.003"
     * shows 千分之二 or 千分之三; a missing mapping or any other value shows 千分之一.
     */
    private void setYouhuiMsg(UserInfo user) {
        String userName = user.getHuiyuanLevelName();
        AyLog.d("保险", "huiyuanName =>" + userName);
        userName = userName == null ? "other" : userName;
        String inData = (String) UserInfo.huiyuanNameValue.get(userName);
        if (inData == null) {
            toubao_youhui.setText("会员投保享受运费比率千分之一的优惠");
        } else {
            if (inData.equals("0.001")) {
                toubao_youhui
                        .setText("会员投保享受运费比率千分之一的优惠");
            } else if (inData.equals("0.002")) {
                toubao_youhui
                        .setText("会员投保享受运费比率千分之二的优惠");
            } else if (inData.equals("0.003")) {
                toubao_youhui
                        .setText("会员投保享受运费比率千分之三的优惠");
            } else {
                toubao_youhui
                        .setText("会员投保享受运费比率千分之一的优惠");
            }
        }
    }

}
