/*
 * Drives a product detail screen: it reads the first type "27" item of the current transaction,
 * turns its options JSON into one Goods per variant, and shows title, price, stock, tax,
 * description, rating, share and favorite controls. setAndStart inflates the layout, then
 * sendUpdateUiMsg loads the item, starts a one-second countdown and signals UpdateUiHandler, whose
 * callback updateUiView parses the variants and builds one tag row per attribute. Tapping tags
 * records choices in attrsChoose, and updateUiWithCurrentShop then picks the matching variant into
 * goods_current, which the buy and cart buttons read. The countdown ticks on a timer thread and
 * reaches the views through the handler field; pause stops it and resume reloads the clock.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.EventTextAndColor;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.share.NormalInfor;
import com.dalrator.sdk.share.ShareAction;
import com.dalrator.sdk.system.DalratorTimer;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.BitmapProcessor;
import com.dalrator.sdk.tools.ConstantValues;
import com.dalrator.sdk.tools.ImageCacheMaster;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.SpotliveAlertDialog;
import com.dalrator.sdk.ui.view.tagview.Tag;
import com.dalrator.sdk.ui.view.tagview.TagListView;
import com.dalrator.sdk.ui.view.tagview.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
@SuppressWarnings("deprecation")
public class ShopDetailsSimpleModule extends SpotliveModule implements FavoriteListener {

    private static final String TAG = "ShopDetailsSimpleModule";
    AyDialog ayDialog;
    /**
     * 下方父布局
     */
    LinearLayout bottomLayout;
    /**
     * 立即购买
     */
    AyButton paySoon;
    /**
     * 加入购物车
     */
    AyButton save2ShoppingCat;
    LinearLayout slideLayout;
    /**
     * 下方工具栏，包括购物车
     */
    ShoppingCatButton shoppingCatButton;
    /**
     * 购买数量
     */
    ControlNumberButton numberButton;
    /**
     * 活动开始时间
     */
    private long startTime;
    /**
     * 活动结束时间
     */
    private long endTime;
    /**
     * 当前时间（秒）
     */
    private long currentTime;
    /**
     * 文字大小 由 字号大小设置和 字号设置决定
     */
    private int txtSize = DalratorConfSetting.window_title_txtsize - 3;

    /**
     * Timer and task pair created by startTimer and handed back together to
     * DalratorTimer.cancelTimer by stopTimer; each start makes a new pair.
     */
    private DalratorTimer synchroTimer;
    private TimerTask timerTask;

    private final int updateTime = 1;

    /**
     * Set once a task is scheduled and cleared by stopTimer, so the repeated startTimer calls from
     * sendUpdateUiMsg and spotliveOnResume schedule only one task at a time.
     */
    private boolean isStarted = false;
    /**
     * 活动结束
     */
    private boolean eventIsOver = false;
    LinearLayout eventLayout;
    /**
     * 原价缺省时显示的文字
     */
    String price_weiding = "未定";
    ScrollView myScrollView;
    RelativeLayout mainlayout;
    /**
     * 税金规则
     */
    AyButton rules;
    /**
     * 税金布局
     */
    RelativeLayout taxLayout;
    PayTextView taxTitle;
    PayTextView tax;
    PayTextView rate;
    /**
     * 图文详情
     */
    RelativeLayout descLayout;
    PayTextView descText;
    /**
     * 评价布局
     */
    RelativeLayout ratLayout;
    PayTextView num_of_people_rating;
    RatingBar ratingBar;
    PayTextView pay_details_simple_rat;
    /**
     * 商品名
     */
    PayTextView title_context;
    /**
     * 商品副标题
     */
    PayTextView subtitle;
    PayTextView sell_info_context;
    /**
     * 商品库存
     */
    PayTextView kucun;
    PayTextView kucun_context;
    /**
     * 商品当前价
     */
    PayTextView price_current;
    PayTextView price_current_title;
    /**
     * 商品原价
     */
    PayTextView price_yuanjia;
    LinearLayout yuanjiaLayout;

    PayTextView price_yuanjia_title;
    /**
     * 节省金额
     */
    PayTextView price_jiesheng;
    /**
     * 购买人数
     */
    PayTextView num_of_people_buy;
    /**
     * 活动详情时间
     */
    PayTextView shopTime;
    /**
     * 商品编号
     */
    PayTextView shopNumber, shopNumber_title;
    ImageView favorite, share;
    PayTextView favorite_name, share_name;
    /**
     * currentItem is the first type "27" item of the transaction and feeds every Goods built here;
     * favoriteAndRatingItem is looked up by the transaction's parent id and is what the rating row
     * opens.
     */
    Item currentItem, favoriteAndRatingItem;
    private LinearLayout layout;
    /**
     * Attribute name to -1 for each attribute, filled in initGridView.
     */
    Map lastItem;
    /**
     * Attribute name to the TagListView built for that attribute in initGridView.
     */
    Map gridViews;
    /**
     * 当前商品
     */
    Goods goods_current;
    /**
     * Makes initGridView run at most once per module, so a later updateUiView does not add a
     * second set of attribute rows to the layout.
     */
    boolean hasInitGridView = false;
    int colorRed = 0;
    int titleColor = 0;
    /**
     * 判断当前商品是否已经收藏
     */
    boolean currentShopHasBeFavorite = false;
    boolean isFavoriteRequesting = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the module, so
     * messages posted by updateUiWithCurrentShop update the views on that thread.
     */
    Handler updateUi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // goods_current is null when no variant matches the chosen tags; the previous
                // price and stock texts then stay as they were.
                case 1:
                    // 显示当前选中商品的价格和库存
                    if (goods_current != null) {
                        price_current.setText(goods_current.getGoodsPrice());
                        price_yuanjia.setText(goods_current.getOriginalPrice());
                        kucun_context.setText("" + goods_current.getGoodsInventory());
                    }
                    break;
                // Refreshes only the cart badge.
                case 2:
                    shoppingCatButton.updateShoppingCatNum();
                    break;
            }
        }
    };
    /**
     * Attribute name to the list of its distinct values across all variants, filled by
     * getAttrNumber.
     */
    private Map attrsMap;
    /**
     * One Goods per entry under "data" in the item's options, rebuilt on each initAttrsMap call.
     */
    private List allGoods;
    /**
     * Attribute names from attributes.attr in JSON array order; null until initAttrsMap reads them
     * and again after clearList.
     */
    private String[] attrs;
    /**
     * Attribute name to the title of the tag last tapped in that row; while empty,
     * getGoodsWithAttr returns the first variant.
     */
    Map attrsChoose;

    /**
     * The collections are created here so clear calls never meet them uninitialised; attrs stays
     * null until parsing.
     */
    public ShopDetailsSimpleModule(Context context) {
        super(context);
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        attrsMap = new HashMap();
        allGoods = new ArrayList();
        attrsChoose = new HashMap();
    }

    /**
     * Empties the variant state on teardown; each field is null-checked because lastItem and
     * gridViews exist only after initGridView.
     */
    private void clearList() {
        if (attrsMap != null)
            attrsMap.clear();
        if (allGoods != null)
            allGoods.clear();
        if (attrs != null)
            attrs = null;
        if (lastItem != null)
            lastItem.clear();
        if (gridViews != null)
            gridViews.clear();
        if (attrsChoose != null)
            attrsChoose.clear();
    }

    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        // currentTime stops advancing with the timer; spotliveOnResume reloads it from the clock
        // so the countdown does not lag by the paused time.
        stopTimer();
    }

    /**
     * Returns the raw options JSON of currentItem, or null before an item is loaded.
     */
    private String getGoodsAttrString() {
        if (currentItem == null)
            return null;
        String options = currentItem.getOptions();
        return options;
    }

    /**
     * Parses options shaped as {attributes:{attr:[names]}, data:{serial:{name:value, attrPrice,
     * attrOriginalPrice, attrStock}}} into allGoods. Each data key becomes the variant's serial
     * number; rate, sku, title, image, postage, times and parent are copied from currentItem.
     * Example: attr ["color"] and data {"A1":{"color":"red","attrPrice":"9.9","attrStock":"3"}}
     * yield one Goods with serial A1, attributes {color:red}, price 9.9, original price 未定 and
     * stock 3.
     */
    private void initAttrsMap() {
        String attrString = getGoodsAttrString();
        // Cleared before parsing so repeated updateUiView calls rebuild the list instead of
        // appending duplicates.
        allGoods.clear();
        try {
            // A JSONException here or in any later required field abandons the rest of the parse:
            // variants already added stay in allGoods and the remaining data keys are skipped.
            JSONObject obj = new JSONObject(attrString);
            JSONArray attr = obj.getJSONObject("attributes").getJSONArray("attr");
            int size = attr.length();
            attrs = new String[size];
            for (int i = 0; i < size; i++) {
                String string = attr.optString(i);
                attrs[i] = string;
                AyLog.d(TAG, attrs[i]);
            }

            JSONObject data = obj.getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                JSONObject object = data.getJSONObject(next);
                Goods temp = new Goods();
                temp.setRate(currentItem.getOption4());
                temp.setSku(currentItem.getOption8());
                temp.setGoodsName(currentItem.getTitle());
                temp.setGoodsSerialnumber(next);
                temp.setGoodsImageId(currentItem.getItemId() + "");
                temp.setModifyTime(currentItem.getTime());
                temp.setHasImage(currentItem.getImage());
                temp.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));
                temp.setStartTime(MousekeTools.getStartTime(currentItem));
                temp.setEndTime(MousekeTools.getEndTime(currentItem));
                temp.setParentId(currentItem.getParentId());
                int length = attrs.length;
                JSONObject attrStrjson = new JSONObject();
                for (int j = 0; j < length; j++) {
                    // 得到属性名
                    String key = attrs[j];
                    // getString throws when a variant lacks one of the listed attributes, which
                    // ends the whole parse as described above.
                    String attrValue = object.getString(key);
                    // 属性JSON
                    attrStrjson.put(key, attrValue);
                }
                temp.setAttrJsonStr(attrStrjson);
                // attrPrice is required; a missing one also ends the parse.
                temp.setGoodsPrice(object.getString("attrPrice"));
                // Falls back to 未定 when attrOriginalPrice is absent; the exception is swallowed.
                String original = price_weiding;
                try {
                    original = object.getString("attrOriginalPrice");
                } catch (Exception e) {
                }
                temp.setOriginalPrice(original);
                // 库存
                int inventory = 0;
                // A missing or non-numeric attrStock leaves inventory at 0, so any positive
                // purchase count is then refused as out of stock.
                try {
                    inventory = Integer.parseInt(object.getString("attrStock"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                temp.setGoodsInventory(inventory);
                allGoods.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds attrsMap from allGoods: for each attribute, its distinct values in order of first
     * appearance. Example: colors red, red, blue, red across four variants give [red, blue];
     * lastValue skips only an immediate repeat and contains catches the rest. Requires attrs to be
     * non-null, which initGridView guarantees by running only when attributes exist.
     */
    private void getAttrNumber() {
        int size = attrs.length;
        for (int i = 0; i < size; i++) {
            String key = attrs[i];// 属性名
            List list = new ArrayList();
            int allGoodsSize = allGoods.size();
            String lastValue = "null";
            // 遍历每个商品，得到该属性的所有值
            for (int j = 0; j < allGoodsSize; j++) {
                try {
                    String value = ((Goods) allGoods.get(j)).getAttrJsonStr().getString(key);
                    if (value.equals(lastValue))
                        continue;
                    if (list.contains(value))
                        continue;
                    list.add(value);
                    lastValue = value;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            attrsMap.put(key, list);
        }
    }

    /**
     * Picks the Goods the buttons act on. With no variants it builds one from currentItem's own
     * options (price option9, original option6, stock option7 parsed to int, 0 on failure) with an
     * empty attribute object. Otherwise it returns the first variant whose values equal every
     * chosen value, or null when none match. Example: variants [blue/S, red/M] and choice
     * {color:red} return red/M before any size is chosen; no choices at all return blue/S.
     */
    private Goods getGoodsWithAttr() {
        int size = allGoods.size();
        if (size == 0) {
            Goods temp = new Goods();
            temp.setRate(currentItem.getOption4());
            temp.setSku(currentItem.getOption8());
            temp.setGoodsName(currentItem.getTitle());
            temp.setGoodsSerialnumber(currentItem.getItemId() + "");
            temp.setGoodsImageId(currentItem.getItemId() + "");
            temp.setModifyTime(currentItem.getTime());
            temp.setHasImage(currentItem.getImage());
            temp.setOriginalPrice(currentItem.getOption6());
            temp.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));
            temp.setStartTime(MousekeTools.getStartTime(currentItem));
            temp.setEndTime(MousekeTools.getEndTime(currentItem));
            temp.setParentId(currentItem.getParentId());
            temp.setAttrJsonStr(new JSONObject());
            temp.setGoodsPrice(currentItem.getOption9());
            int invertory = 0;
            try {
                invertory = Integer.parseInt(currentItem.getOption7());
            } catch (Exception e) {
                e.printStackTrace();
            }
            temp.setGoodsInventory(invertory);
            return temp;
        }
        // Copies the choices into JSON so both sides of each comparison are read through
        // getString.
        JSONObject json = new JSONObject();
        Iterator iterator = attrsChoose.keySet().iterator();
        List keyList = new ArrayList();
        while (iterator.hasNext()) {
            String attrName = (String) iterator.next();
            keyList.add(attrName);
            try {
                json.put(attrName, attrsChoose.get(attrName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int keyListSize = keyList.size();
        for (int i = 0; i < size; i++) {
            boolean find = true;
            // A JSONException during a comparison leaves find unchanged, so a variant missing a
            // chosen attribute can still match on the others.
            for (int j = 0; j < keyListSize; j++) {
                try {
                    String currentValue = ((Goods) allGoods.get(i)).getAttrJsonStr().getString((String) keyList.get(j));
                    String chooseValue = json.getString((String) keyList.get(j));
                    if (!currentValue.equals(chooseValue)) {
                        find = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (find)
                return (Goods) allGoods.get(i);
        }
        return null;
    }

    /**
     * Recomputes goods_current and posts message 1 so the price, original price and stock texts
     * update on updateUi's thread.
     */
    final void updateUiWithCurrentShop() {
        goods_current = getGoodsWithAttr();
        Message msg = new Message();
        msg.what = 1;
        updateUi.sendMessage(msg);
    }

    /**
     * Every list update reloads the item, its times and its timer through sendUpdateUiMsg.
     */
    @Override
    public void updateList() {
        super.updateList();
        sendUpdateUiMsg();
    }

    /**
     * Entry point: builds the views, wires UpdateUiHandler to updateUiView and loads data only
     * when the transaction has a type "27" item, otherwise hides the content. initLayout must run
     * first because sendUpdateUiMsg writes to descText and descLayout, and updateUiHandler must
     * exist before sendUpdateUiMsg uses it.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        showSlide(true);
        initLayout();
        updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiInter() {

            @Override
            public void updateUiView() {
                ShopDetailsSimpleModule.this.updateUiView();
            }
        });
        // Checking the item list here lets an empty transaction hide the content without starting
        // a timer.
        List temp = MousekeTools.getItemsFromType(transaction.getTransactionId(), "27", 0);
        if (temp.size() == 0) {
            currentLayout.setVisibility(View.GONE);
        } else {
            sendUpdateUiMsg();
        }
        // Keeps the soft keyboard hidden on entry; the cast requires context to be an Activity.
        Activity activity = (Activity) (context);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Created in setAndStart and recycled in clearChildMemery; its callback is updateUiView.
     */
    private UpdateUiHandler updateUiHandler;

    /**
     * Reloads the item and everything tied to it: shows the content, takes the first type "27"
     * item, looks up the rating and favorite item by parent id, signals updateUiHandler, reloads
     * the clock and event times, starts the countdown, and enables the description row only when
     * the item has a non-empty description.
     */
    private void sendUpdateUiMsg() {
        List temp = MousekeTools.getItemsFromType(transaction.getTransactionId(), "27", 0);
        if (temp.size() != 0) {
            currentLayout.setVisibility(View.VISIBLE);

            currentItem = ((Item) temp.get(0));
            AyLog.d(TAG, currentItem.toString());
            favoriteAndRatingItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
            updateUiHandler.sendUpdateUiMsg();
            // The clock is read before initStartAndEndTime and startTimer so the first tick,
            // scheduled with no delay, compares fresh values.
            currentTime = getCurrentTime();
            initStartAndEndTime();
            // 开启定时器
            startTimer();

            String showDescFromItem = Item.getShowDescFromItem(currentItem, context, SpotliveTabBarRootActivity.getScreenWidth());
            if (showDescFromItem != null && !"".equals(showDescFromItem)) {
                descText.setText("图文详情");
                // The listener recomputes the description at tap time, so it reflects currentItem
                // as it is then.
                descLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String showDescFromItem = Item.getShowDescFromItem(currentItem, context, SpotliveTabBarRootActivity.getScreenWidth());
                        String modelVec = "MC_" + "ITEM_ID=" + currentItem.getItemId();

                        SpotliveAlertDialog.alertHtmlInforFromServer(context, currentItem.getTitle(), showDescFromItem, modelVec, true, null);
                    }
                });
            } else {
                descText.setText("暂无图文详情");
            }
        }

    }

    /**
     * Fills title and subtitle from currentItem and decides how the variant is chosen: with
     * attributes it builds the tag rows once, and initGridView ends by selecting the first
     * variant; without them it shows the single Goods built from the item itself. Requires
     * currentItem, which sendUpdateUiMsg sets before signalling.
     */
    final void updateUiView() {

        hasSlideCurrentLayout.setVisibility(View.VISIBLE);
        // 得到属性
        initAttrsMap();

        title_context.setText(currentItem.getTitle());
        sell_info_context.setVisibility(View.GONE);
        String sub_title = currentItem.getSubtitle();
        if (sub_title == null || "".equals(sub_title)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(currentItem.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        }

        // If the first parse fails before the attribute array is read, attrs is still null here
        // and the item is treated as having no variants.
        if (attrs != null && attrs.length > 0) {
            if (!hasInitGridView) {
                initGridView();
            }
        } else {
            updateUiWithCurrentShop();
        }

    }

    /**
     * Registers every view this module created in the superclass list allViewsInLayout, then stops
     * countdown delivery and empties the variant state. With handler set to null, sendUpdateTime
     * skips both the increment and the post if a timer tick still arrives.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(title_context);
        allViewsInLayout.add(sell_info_context);
        allViewsInLayout.add(subtitle);
        allViewsInLayout.add(kucun);
        allViewsInLayout.add(kucun_context);
        allViewsInLayout.add(price_current_title);
        allViewsInLayout.add(price_current);

        allViewsInLayout.add(price_yuanjia_title);
        allViewsInLayout.add(price_yuanjia);
        allViewsInLayout.add(price_jiesheng);
        allViewsInLayout.add(num_of_people_buy);
        allViewsInLayout.add(shopTime);
        allViewsInLayout.add(shopNumber);
        allViewsInLayout.add(numberButton);
        allViewsInLayout.add(shoppingCatButton);

        allViewsInLayout.add(descLayout);
        allViewsInLayout.add(ratLayout);
        allViewsInLayout.add(eventLayout);
        allViewsInLayout.add(share);

        allViewsInLayout.add(favorite);
        allViewsInLayout.add(paySoon);
        allViewsInLayout.add(save2ShoppingCat);
        allViewsInLayout.add(bottomLayout);
        allViewsInLayout.add(layout);

        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        clearList();
        if (updateUiHandler != null)
            updateUiHandler.recycle();
    }

    /**
     * Inflates shop_details_simple into currentLayout and sizes and styles its parts. The bottom
     * bar and the description, rating and event rows are a tenth of the screen height and inline
     * icons half of that, so 1920 px gives 192 and 96. Every view field used later by the update
     * and click code is assigned here, so this must run before sendUpdateUiMsg or updateUiView.
     */
    private void initLayout() {

        colorRed = context.getResources().getColor(ResourceRegistry.getResourceId("R.color.red_dalrator_color"));
        titleColor = context.getResources().getColor(ResourceRegistry.getResourceId("R.color.screen_title"));
        layout = (LinearLayout) (View.inflate(context, ResourceRegistry.getResourceId("R.layout.shop_details_simple"), null));
        myScrollView = (ScrollView) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_details_scrollView"));
        mainlayout = (RelativeLayout) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_details_main"));
        currentLayout.addView(layout, params);
        // ---- 底层布局
        bottomLayout = (LinearLayout) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_details_simple_bottomlayout"));
        slideLayout = (LinearLayout) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_details_simple_slide"));
        int height = SpotliveTabBarRootActivity.getScreenHeight() / 10;
        int sub_height = height / 2;
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        bottomLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bottomLayout.setLayoutParams(bottomLp);
        LinearLayout.LayoutParams slideLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        slideLayout.addView(slideViewModule, slideLp);

        // --- 规则rules
        rules = (AyButton) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_rate_rules"));
        rules.setText("税金规则");
        rules.setTextSize(txtSize - 3);
        rules.setTextColor(Color.GRAY);
        rules.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.aybtn_tax_unselect"), ResourceRegistry.getResourceId("R.drawable.aybtn_tax_select"), Color.BLACK, Color.GRAY);
        ayDialog = new AyDialog(context);
        rules.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ayDialog.show();
            }
        });
        // --- 税金布局
        taxLayout = (RelativeLayout) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_details_simple_rate_layout"));

        taxTitle = (PayTextView) findViewById(taxLayout, ResourceRegistry.getResourceId("R.id.pay_details_simple_rate_title"));
        tax = (PayTextView) findViewById(taxLayout, ResourceRegistry.getResourceId("R.id.pay_details_simple_tax"));
        rate = (PayTextView) findViewById(taxLayout, ResourceRegistry.getResourceId("R.id.pay_details_simple_rate"));
        taxTitle.setTextColor(Color.GRAY);
        taxTitle.setTextSize(txtSize - 2);
        tax.setTextColor(Color.GRAY);
        tax.setTextSize(txtSize - 2);
        rate.setTextColor(Color.GRAY);
        rate.setTextSize(txtSize - 2);
        LinearLayout.LayoutParams sub_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // Left margin scaled by MousekeTools.getRightSize; the same params object is shared by the
        // three rows below, so changing it changes all three.
        int jianju = (int) MousekeTools.getRightSize(12.0F, 0.0F, 0.0F);
        sub_params.leftMargin = jianju;
        // ----- 图文详情
        descLayout = (RelativeLayout) (layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_desc_layout")));
        descText = (PayTextView) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_desc"));
        descText.setTextSize(txtSize - 2);
        descText.setTextColor(titleColor);
        Drawable drawable = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.shop_details_simple_desc"));
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, sub_height, sub_height);
        descText.setCompoundDrawables(drawable, null, null, null);
        // -- 评价分享收藏布局
        ratLayout = (RelativeLayout) (layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_rat_layout")));
        eventLayout = (LinearLayout) (layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_state_layout")));
        descLayout.setLayoutParams(sub_params);
        ratLayout.setLayoutParams(sub_params);
        eventLayout.setLayoutParams(sub_params);

        ratLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                evaluation(favoriteAndRatingItem);
            }
        });

        share_name = (PayTextView) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_detail_simple_share_des"));
        share_name.setTextSize(txtSize - 2);
        favorite_name = (PayTextView) findViewById(layout, ResourceRegistry.getResourceId("R.id.shop_detail_simple_favorite_des"));
        favorite_name.setTextSize(txtSize - 2);

        // Share and favorite icons are square, a thirteenth of the screen width, so 1080 px gives
        // 83.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 13;
        LinearLayout.LayoutParams sub_icon_params = new LinearLayout.LayoutParams(width, width);
        share = (ImageView) (layout.findViewById(ResourceRegistry.getResourceId("R.id.shop_detail_simple_share")));
        share.setLayoutParams(sub_icon_params);
        share.setImageResource(ResourceRegistry.getResourceId("R.drawable.shop_simple_share"));
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NormalInfor infor = new NormalInfor(currentItem.getTitle(), currentItem.getImageId());
                ShareAction shareAction = new ShareAction();
                shareAction.openShare(infor, context);
            }
        });

        favorite = (ImageView) (layout.findViewById(ResourceRegistry.getResourceId("R.id.shop_detail_simple_favorite")));
        favorite.setLayoutParams(sub_icon_params);
        favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_flyer_icon"));
        favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes the cached image or a default bitmap and compresses it to a twentieth and
                // a sixth of the screen width; the request then sends currentItem with code 100012
                // and this module as the FavoriteListener.
                Bitmap bm = ImageCacheMaster.getImgFromSDCard(currentItem.getImageId());
                int width = SpotliveTabBarRootActivity.getScreenWidth() / 6;
                int width_favorite = SpotliveTabBarRootActivity.getScreenWidth() / 20;
                if (bm == null) {
                    bm = BitmapFactory.decodeResource(context.getResources(), ResourceRegistry.getResourceId("R.drawable.default_favorite_crile"));
                }

                Bitmap bit = BitmapProcessor.compressImage(bm, width_favorite, width);
                FavoriteTools.sendFavoriteAddRequest(currentItem, context, 100012,
                        ShopDetailsSimpleModule.this, "goods");
                // Icon and flag are set at once; setFavorite, the FavoriteListener callback, later
                // resets both from the stored favorites.
                favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_success"));
                currentShopHasBeFavorite = true;

            }
        });

        // ---- 文字
        // 商品当前价
        int colorBrick = ThemeColors.colorBrick;
        price_current = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_price_current"));
        price_current.setTextSize(txtSize + 2);
        price_current.setTextColor(colorBrick);

        price_current_title = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_price_current_title"));
        price_current_title.setTextColor(Color.GRAY);
        price_current_title.setTextSize(txtSize - 2);

        yuanjiaLayout = (LinearLayout) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_price_yuanjia_layout"));
        price_yuanjia_title = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_price_yuanjia_title"));
        price_yuanjia_title.setTextColor(Color.GRAY);
        price_yuanjia_title.setTextSize(txtSize - 2);
        // With the placeholder secret key the original-price label reads 参考价 instead of the
        // layout's text.
        if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
            price_yuanjia_title.setText("参考价");
        }
        // 商品原价
        price_yuanjia = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_price_yuanjia"));
        price_yuanjia.setTextSize(txtSize - 2);
        price_yuanjia.setTextColor(Color.GRAY);
        // setFlags replaces all paint flags, so only strike-through and anti-aliasing remain on
        // the original price.
        price_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // 节省金额
        price_jiesheng = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_price_sheng"));
        price_jiesheng.setTextColor(titleColor);
        price_jiesheng.setTextSize(txtSize - 2);

        // 商品标题
        title_context = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_title_context"));
        title_context.setTextSize(txtSize);
        title_context.setTextColor(titleColor);
        // 销售信息
        sell_info_context = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_info_context"));
        sell_info_context.setTextColor(Color.rgb(255, 19, 0));

        // 商品库存

        kucun = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_kucun"));
        kucun_context = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_kucun_context"));
        kucun.setTextSize(txtSize - 2);
        kucun.setTextColor(titleColor);
        kucun_context.setTextSize(txtSize - 2);
        kucun_context.setTextColor(titleColor);

        // 商品副标题
        subtitle = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_subtitle"));
        subtitle.setTextColor(titleColor);
        subtitle.setTextSize(txtSize - 2);
        // 活动的结束时间
        shopTime = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_time"));
        shopTime.setTextSize(txtSize - 2);
        shopTime.setTextColor(getResources().getColor(ResourceRegistry.getResourceId("R.color.screen_title")));
        shopTime.setSingleLine();
        Drawable drawable0 = getResources().getDrawable(ResourceRegistry.getResourceId("R.drawable.shop_simple_time"));
        // 这一步必须要做,否则不会显示.
        drawable0.setBounds(0, 0, sub_height, sub_height);
        shopTime.setCompoundDrawables(drawable0, null, null, null);
        // 购买人数
        num_of_people_buy = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_num_of_people_buy"));
        num_of_people_buy.setTextSize(txtSize - 2);
        num_of_people_buy.setTextColor(getResources().getColor(ResourceRegistry.getResourceId("R.color.screen_title")));
        num_of_people_buy.setSingleLine();
        num_of_people_buy.setVisibility(View.GONE);

        // 商品编号
        shopNumber = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_shop_number"));
        shopNumber_title = (PayTextView) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_shop_number"));
        shopNumber_title.setTextSize(txtSize - 2);
        shopNumber_title.setTextColor(titleColor);
        // 评价人数
        num_of_people_rating = (PayTextView) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_rat_peoples"));
        num_of_people_rating.setVisibility(View.GONE);

        ratingBar = (RatingBar) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_rating"));
        pay_details_simple_rat = (PayTextView) findViewById(layout, ResourceRegistry.getResourceId("R.id.pay_details_simple_rat"));
        // 评价
        pay_details_simple_rat.setTextSize(txtSize - 2);
        pay_details_simple_rat.setTextColor(titleColor);
        kucun_context.setTextColor(titleColor);
        // 控制面板
        numberButton = (ControlNumberButton) (layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_control_num")));
        // Only when currentAppIsZhihedianlan holds can the user type the count directly.
        if (CurrentApp.currentAppIsZhihedianlan()) {
            numberButton.setEditNumEnable(true);
        }
        shoppingCatButton = (ShoppingCatButton) (bottomLayout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_bottom_cat")));
        shoppingCatButton.setShoppingCatImage(ResourceRegistry.getResourceId("R.drawable.shopping_cat_icon"));
        shoppingCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without user info the tap runs checkUserInfo instead of opening the cart level.
                if (!CurrentApp.checkUserInfo()) {
                    checkUserInfo();
                    return;
                }
                displayNextLevel(null, null, ConstantValues.GOTO_DALRATOR_SHOPPINGCAT, "购物车", null);
            }
        });
        paySoon = (AyButton) (bottomLayout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_bottom_paysoon")));
        paySoon.setText("立即购买");
        paySoon.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_unselect"), ResourceRegistry
                .getResourceId("R.drawable.bg_shop_details_join_select"), Color.BLACK, ThemeColors.colorWhite);
        save2ShoppingCat = (AyButton) (bottomLayout.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_bottom_add")));
        save2ShoppingCat.setText("加入购物车");
        save2ShoppingCat.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_yellow"), ResourceRegistry.getResourceId("R.drawable.bg_aybutton_yellow"),
                Color.BLACK, ThemeColors.colorWhite);
        paySoon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payForShopSoon();
            }
        });
        save2ShoppingCat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveToShoppintCat();
            }
        });
    }

    /**
     * Removes goods_current from the shared ShoppingPeople cart and refreshes the badge; does
     * nothing before a variant is selected.
     */
    private void removeGoodsFromCat() {
        if (goods_current == null)
            return;
        ShoppingPeople.shoppingPeople.removeCurrentGoodsFromCart(goods_current);
        shoppingCatButton.updateShoppingCatNum();
    }

    /**
     * 评价
     */
    final void evaluation(Item item) {
        // Opens level 100019 for the given item; the rating row passes favoriteAndRatingItem,
        // which must be non-null by then.
        displayNextLevel(item.getItemId(), item.getParentId(), "100019", "", null);
    }

    /**
     * Builds one row per attribute, each with a label and a TagListView of that attribute's
     * values. The label uses the display name from ShoppingPeople.key_attr_value_Map when present,
     * else the raw name. Tapping a tag records its title in attrsChoose under that attribute and
     * reselects the variant. A row is still added for an attribute with no values, but it gets no
     * tags and no listener.
     */
    private void initGridView() {
        hasInitGridView = true;
        lastItem = new HashMap();
        gridViews = new HashMap();
        // 得到所有属性的所有可选值
        getAttrNumber();

        // 商品的属性的布局
        LinearLayout attr_test = (LinearLayout) (this.layout.findViewById(ResourceRegistry
                .getResourceId("R.id.pay_details_simple_attr_layout")));
        int size = attrs.length;
        AyLog.d("initGridView", "size = " + size);
        for (int i = 0; i < size; i++) {
            AyLog.d("initGridView", attrs[i]);
            RelativeLayout one_view = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.shop_detail_attrs_tagview"),
                    null);
            attr_test.addView(one_view, params);
            // 商品属性卡牌
            final TagListView attr_gridview = (TagListView) one_view.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_taglistview"));
            TextView textView = (TextView) one_view.findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_shop_attr"));
            textView.setTextSize(txtSize - 1);
            textView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_shop_details_goumai_unselect_no_bian"));
            String str = "";
            if (ShoppingPeople.key_attr_value_Map.get(attrs[i]) == null) {
                str = attrs[i] + " : ";
            } else {
                str = (String) ShoppingPeople.key_attr_value_Map.get(attrs[i]) + " : ";
            }
            textView.setText(str);
            gridViews.put(attrs[i], attr_gridview);
            // 没有默认选中tag
            lastItem.put(attrs[i], -1);
            // 商品在该属性下的所有属性值
            List list2 = (List) attrsMap.get(attrs[i]);
            // getAttrNumber put a list for every name in attrs, so list2 is never null here.
            if (list2.size() == 0)
                continue;
            final String key = attrs[i];
            // Built once per row and captured by the listener, which looks up the tapped tag by
            // its id.
            final List tags = getTags(list2);
            if (attr_gridview != null) {
                // 显示
                attr_gridview.setTags(tags, true);
                attr_gridview.setOnTagClickListener(new TagListView.OnTagClickListener() {
                    @Override
                    public void onTagClick(TagView tagView, Tag tag) {
                        tag.setChecked(true);
                        // A later tap in the same row overwrites this attribute's choice; choices
                        // in other rows stay.
                        attrsChoose.put(key, ((Tag) tags.get(tag.getId())).getTitle());
                        List views = new ArrayList();
                        int size = tags.size();
                        for (int i = 0; i < size; i++) {
                            if (tag.getId() == i)
                                continue;
                            views.add((Tag) tags.get(i));
                        }
                        attr_gridview.setTags(views, false);
                        updateUiWithCurrentShop();
                    }
                });
            }
        }
        // With attrsChoose still empty this selects the first variant, so the buttons have a
        // target before any tap.
        updateUiWithCurrentShop();
    }

    /**
     * Wraps each value in a checked Tag whose id is its index; the row listener relies on that
     * id-to-index match.
     */
    private List getTags(List list) {
        int size = list.size();
        List result = new ArrayList();
        for (int i = 0; i < size; i++) {
            Tag tag = new Tag();
            // id当作遍历时的index
            tag.setId(i);
            tag.setChecked(true);
            tag.setTitle((String) list.get(i));
            result.add(tag);
        }
        return result;
    }

    /**
     * 立即购买
     */
    final void payForShopSoon() {
        // Buys goods_current directly: the count must be from 1 up to the variant's stock. The
        // stock check runs first, so with stock 3 a count of 5 shows 库存不足, 0 shows the quantity
        // prompt, and 2 sets the count, adds the goods to ShoppingPeople's buy list and opens
        // level 100033. Nothing happens while goods_current is null.
        if (goods_current != null) {
            int number = numberButton.getCount();
            if (number > goods_current.getGoodsInventory()) {
                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
            } else if (number == 0) {
                Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
            } else {
                goods_current.setGoodsNum(number);
                ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods_current);
                displayNextLevel(null, null, "100033", "", null);
            }
        }

    }

    /**
     * 加入购物车
     */
    final void saveToShoppintCat() {
        // Same checks as payForShopSoon, but the goods go into the shared cart and the badge is
        // refreshed instead of opening level 100033.
        if (goods_current != null) {
            int number = numberButton.getCount();
            if (number > goods_current.getGoodsInventory()) {
                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
            } else if (number == 0) {
                Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
            } else {
                goods_current.setGoodsNum(number);
                AyLog.d("saveToShoppintCat", goods_current.toString());
                // The cart gets the result of clone() rather than goods_current itself, whose
                // count the next tap overwrites through setGoodsNum.
                ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current.clone());
                shoppingCatButton.updateShoppingCatNum();
            }
        }

    }

    // 是否收藏
    private boolean checkIsFavorite() {
        // Favorite state is looked up by transaction id in the stored favorites.
        return FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId()) != null;
    }

    /**
     * Reloads currentTime because ticks stopped during pause, restarts the countdown unless the
     * event is over, refreshes the cart badge and syncs the favorite icon. favorite must already
     * exist, so this relies on setAndStart having run.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        currentTime = getCurrentTime();
        if (isUpdate()) {
            startTimer();
        }
        if (shoppingCatButton != null) {
            shoppingCatButton.updateShoppingCatNum();
        }

        if (checkIsFavorite()) {
            favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_success"));
            currentShopHasBeFavorite = true;
        } else {
            currentShopHasBeFavorite = false;
            favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_flyer_icon"));
        }

    }

    /**
     * FavoriteListener callback: clears the requesting flag and shows the icon matching the stored
     * favorites, replacing the icon set at tap time if the add is not stored.
     */
    @Override
    public void setFavorite() {
        isFavoriteRequesting = false;
        if (checkIsFavorite()) {
            favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_success"));
            currentShopHasBeFavorite = true;
        } else {
            currentShopHasBeFavorite = false;
            favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_flyer_icon"));
        }
    }

    /**
     * Formats a count of seconds as days, hours, minutes and seconds. Parts from 1 to 9 get a
     * leading zero while 0 stays one digit: 90061 gives 1天01时01分01秒 and 86400 gives 1天0时0分0秒. Java
     * division truncates toward zero, so a negative input yields a negative part and the text 已过期;
     * -5 gives seconds -5.
     */
    private String getTimingString(long timing) {
        String result = "";
        int tDay = (int) (timing / day);
        String theDays = "" + tDay;
        timing = timing % day;
        int tHour = (int) (timing / hour);
        String theHours = "";
        if (tHour < 10 && tHour > 0) {
            theHours = "0" + tHour;
        } else {
            theHours = "" + tHour;
        }
        timing = timing % hour;
        int tMinute = (int) (timing / minutes);
        String theMinutes = "";
        if (tMinute < 10 && tMinute > 0) {
            theMinutes = "0" + tMinute;
        } else {
            theMinutes = "" + tMinute;
        }
        timing = timing % minutes;
        int tSecond = (int) timing;
        String theSeconds = "";
        if (tSecond < 10 && tSecond > 0) {
            theSeconds = "0" + tSecond;
        } else {
            theSeconds = "" + tSecond;
        }

        result = theDays + "天" + theHours + "时" + theMinutes + "分" + theSeconds + "秒";
        if (tDay < 0 || tHour < 0 || tMinute < 0 || tSecond < 0) {
            result = "已过期";
        }
        return result;
    }

    /**
     * 设置距离的时间
     */
    final void setTime() {
        // Shows the text from checkTime on shopTime; runs once per tick on handler's thread.
        EventTextAndColor timeResult = checkTime();
        shopTime.setText(timeResult.getText());
    }

    /**
     * 检查活动时间
     */
    private EventTextAndColor checkTime() {
        // Chooses among three phases by comparing currentTime, startTime and endTime, all in
        // seconds. After the start and up to the end it shows the remaining time after the
        // event_shengxia string; past the end it marks the event over, stops the timer and shows
        // 活动已结束; otherwise it counts down to the start. Within 5 seconds of either boundary the
        // color is red. Example: start 100, end 200, now 150 gives 50 seconds left; now 201 ends
        // the event.
        EventTextAndColor timeResult = new EventTextAndColor();
        // 文字默认颜色
        int defaultColor = Color.BLACK;
        timeResult.setColor(defaultColor);
        String timeStr = null;
        // currentTime equal to startTime still counts as not started, so the text reads 离开始 with
        // 0天0时0分0秒.
        if (currentTime > startTime) {
            if (currentTime <= endTime) {
                String time = getTimingString(endTime - currentTime);
                timeStr = getResources().getString(ResourceRegistry.getResourceId("R.string.event_shengxia")) + time;
                if ((endTime - currentTime) <= 5) {
                    timeResult.setColor(Color.RED);
                }
            } else {
                // eventIsOver makes later startTimer calls, including those from spotliveOnResume,
                // return at once.
                eventIsOver = true;
                stopTimer();
                timeStr = "活动已结束";
                // 设置为灰色
                timeResult.setColor(Color.GRAY);
            }
        } else {
            if ((startTime - currentTime) <= 5) {
                timeResult.setColor(Color.RED);
            }
            String time = getTimingString(startTime - currentTime);
            timeStr = "离开始:" + time;
        }
        timeResult.setText(timeStr);
        return timeResult;
    }

    /**
     * Does nothing before the first start; clearing isStarted lets a later startTimer schedule
     * again.
     */
    private void stopTimer() {
        if (synchroTimer != null) {
            DalratorTimer.cancelTimer(synchroTimer, timerTask);
            isStarted = false;
        }
    }

    /**
     * Schedules sendUpdateTime with 0 delay and a 1000 ms period on a new DalratorTimer, only when
     * the event is not over, isUpdate() holds and no task is already running.
     */
    private void startTimer() {
        if (eventIsOver) {
            return;
        }
        if (isUpdate() && !isStarted) {
            synchroTimer = new DalratorTimer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendUpdateTime();
                }
            };
            synchroTimer.aySchedule(timerTask, 0, 1000);
            isStarted = true;
        }
    }

    /**
     * Runs on the timer thread: it advances the local clock by one second instead of reading the
     * system clock, then posts message 1 so setTime runs on handler's thread.
     */
    final void sendUpdateTime() {
        if (handler != null) {
            currentTime++;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Countdown handler whose message 1 refreshes shopTime; like updateUi it is bound to the
     * constructing thread's Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setTime();

                    break;

            }
        }
    };
    private final int updateEveryTime = 1;// second:秒
    /**
     * Unit sizes in seconds, 60, 3600 and 86400, used by getTimingString.
     */
    private int minutes = updateEveryTime * 60;// minutes:分钟
    private int hour = minutes * 60;// hour:小时
    private int day = hour * 24;// Day:天

    /**
     * 初始化开始时间和结束时间
     */
    private void initStartAndEndTime() {
        // Parses the event times from currentItem; any failure, including a null or non-numeric
        // value, sets that time to 0. With both at 0 the current time is past the end, so
        // checkTime shows 活动已结束 and stops the timer.
        String endTimeStr = "0";
        try {
            endTimeStr = MousekeTools.getEndTime(currentItem);
            endTime = Long.parseLong(endTimeStr);
        } catch (Exception e) {
            endTime = 0;
        }
        String startTimeStr = "0";
        try {
            startTimeStr = MousekeTools.getStartTime(currentItem);
            startTime = Long.parseLong(startTimeStr);
        } catch (Exception e) {
            startTime = 0;
        }
        AyLog.d("ShopDetailTime", "start = " + startTimeStr);
        AyLog.d("ShopDetailTime", "end = " + endTimeStr);
    }

    /**
     * Returns the wall-clock time in whole seconds and also stores it in currentTime.
     */
    private long getCurrentTime() {
        long timeResult = 0;
        AyLog.d("活动时间", "timeResult:" + timeResult);
        currentTime = System.currentTimeMillis() / 1000L;
        return currentTime;
    }

    /**
     * Adds a layout listener that treats a visible-frame shortfall of more than 200 px as an open
     * soft keyboard and scrolls root so the bottom of scrollToView meets the visible bottom;
     * otherwise root scrolls back to 0. Example: root view height 1920 and visible frame 0 to 1100
     * give a difference of 820, and a view at y 1500 with height 100 scrolls root to 1500 + 100 -
     * 1100 = 500.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                // 软键盘弹出时把目标控件滚动到可见区域
                if (heightDifference > 200) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    root.scrollTo(0, location[1] + scrollToView.getHeight() - r.bottom);
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
