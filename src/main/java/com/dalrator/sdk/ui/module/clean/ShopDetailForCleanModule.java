/*
 * Shows a product detail screen for the first type-"27" item of the current transaction, with a
 * slide area, title, subtitle, description web view, price rows, quantity counter and a bottom bar
 * for cart, buy-now and add-to-basket. setAndStart inflates and wires the views in initLayout,
 * then sendUpdateUiMsg loads the item, and the UpdateUiHandler callback runs updateUiView.
 * updateUiView fills the text, builds goods_current from the item's option fields, and posts
 * message 1 to updateUi, which sets the price and counter widgets. The favorite icon toggles
 * through FavoriteTools; isFavoriteRequesting blocks new taps until the setFavorite callback
 * re-reads the stored state. Resume and pause are forwarded to the web view, and clearChildMemery
 * hands the views to the base list and releases the handler and web view.
 */
package com.dalrator.sdk.ui.module.clean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.ProgressWebView;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopDetailForCleanModule extends SpotliveModule implements FavoriteListener {

    /**
     * Log tag used when sendUpdateUiMsg logs the loaded item.
     */
    private static final String TAG = "ShopDetailsSimpleModule";
    LinearLayout bottomLayout;

    PayTextView share_name;

    PayTextView favorite_name;

    PayTextView price_current;

    PayTextView price_current_title;

    PayTextView price_yuanjia;

    PayTextView price_yuanjia_title;

    PayTextView price_jiesheng;

    PayTextView shopNumber;

    PayTextView shopNumber_title;

    ControlNumberButton numberButton;

    ShoppingCatButton shoppingCatButton;

    AyButton paySoon;

    AyButton save2ShoppingCat;

    private RelativeLayout layout;

    PayTextView title_context;

    PayTextView sell_info_context;

    PayTextView subtitle;

    ImageView share;

    ImageView favorite;

    LinearLayout descLayout;

    ProgressWebView descWeb;

    LinearLayout yuanjiaLayout;

    /**
     * Placeholder original-price text; an original price equal to this, or empty, counts as having
     * no original price.
     */
    String price_weiding = "未定";

    /**
     * Built by getGoodsWithAttr on every updateUiView; read by the price handler, payForShopSoon,
     * saveToShoppintCat and removeGoodsFromCat, each of which treats null as nothing to show or
     * buy.
     */
    Goods goods_current;

    /**
     * First type-"27" item of the transaction, set in sendUpdateUiMsg; updateUiView and
     * getGoodsWithAttr dereference it, so it must be loaded before either runs.
     */
    Item currentItem;

    /**
     * Looked up in sendUpdateUiMsg by the transaction id and its parent id.
     */
    Item favoriteAndRatingItem;

    /**
     * Created in setAndStart; its listener calls updateUiView, and it is recycled in
     * clearChildMemery.
     */
    private UpdateUiHandler updateUiHandler;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the module.
     */
    Handler updateUi = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only message 1, posted by updateUiWithCurrentShop, does anything; every other code
            // is ignored.
            switch (msg.what) {
                case 1:
                    // With no goods, the price is hidden and the counter is pinned to 0 with a
                    // maximum of 0, so nothing can be selected.
                    if (goods_current == null) {
                        price_current.setVisibility(View.GONE);
                        numberButton.setCount(0);
                        numberButton.setMaxNumber(0);
                        sell_info_context.setVisibility(View.GONE);
                        price_jiesheng.setVisibility(View.INVISIBLE);
                    } else {
                        price_current.setVisibility(View.VISIBLE);
                        String originalPrice = goods_current.getOriginalPrice();
                        // An empty or placeholder original price hides the struck-through
                        // original-price row and the savings label.
                        if (originalPrice.equals("") || originalPrice.equals(price_weiding)) {// 没原价的时候
                            yuanjiaLayout.setVisibility(View.GONE);
                            price_jiesheng.setVisibility(View.GONE);
                        } else {
                            yuanjiaLayout.setVisibility(View.VISIBLE);
                            price_jiesheng.setVisibility(View.VISIBLE);
                            // Savings are the original price minus the current price, parsed with
                            // MousekeTools.atod; for example, original "100" and price "80" give
                            // 20.0, which is passed to MousekeTools.checkDouble and shown after
                            // "立省¥".
                            double yuanjia = MousekeTools
                                    .atod(goods_current.getOriginalPrice());
                            double youhuijia = MousekeTools
                                    .atod(goods_current.getGoodsPrice());
                            price_jiesheng.setText("立省¥"
                                    + MousekeTools.checkDouble(yuanjia - youhuijia));
                            price_yuanjia.setText("¥" + goods_current.getOriginalPrice());
                        }
                        price_current.setText("¥" + goods_current.getGoodsPrice());
                        // Stock of zero or less, including a value that failed to parse, is
                        // replaced by 999999 and the counter is left as it was; otherwise the
                        // counter starts at 1.
                        if (goods_current.getGoodsInventory() <= 0) {
                            goods_current.setGoodsInventory(999999);
                        } else {
                            numberButton.setCount(1);
                        }
                        // The upper limit is always 999999, so the parsed stock never caps the
                        // counter.
                        numberButton.setMaxNumber(999999);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Flag declared here and not read anywhere in this class.
     */
    boolean hasInitGridView = false;

    /**
     * Resolved from color resources in initLayout; colorRed is not read afterwards, and titleColor
     * tints the title, subtitle, savings and quantity labels.
     */
    int colorRed = 0;
    int titleColor = 0;

    /**
     * Mirrors whether FavoriteTools holds a Favorite for this transaction id; set on resume and in
     * setFavorite, and cleared as soon as a delete request is sent.
     */
    boolean currentShopHasBeFavorite = false;

    /**
     * True from the moment an add or delete request is sent until setFavorite runs; while true,
     * taps on the favorite icon are ignored.
     */
    boolean isFavoriteRequesting = false;

    /**
     * Private, and this class only ever clears it, so it stays empty and getGoodsWithAttr always
     * builds a new Goods.
     */
    private List allGoods;

    /**
     * Called from clearChildMemery; the null check keeps it harmless if the list was never
     * created.
     */
    private void clearList() {
        if (allGoods != null) {
            allGoods.clear();
        }
    }

    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (descWeb != null) {
            descWeb.onPause();
        }
    }

    /**
     * The slide module is created here but only added to hasSlideCurrentLayout in initLayout;
     * allGoods must be non-null before getGoodsWithAttr calls size().
     */
    public ShopDetailForCleanModule(Context context) {
        super(context);
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        allGoods = new ArrayList();
    }

    /**
     * 根据当前Item构建Goods对象；商品列表不为空时返回null。
     */
    private Goods getGoodsWithAttr() {
        Goods goods = null;
        if (allGoods.size() == 0) {
            goods = new Goods();
            goods.setRate(currentItem.getOption4());
            goods.setSku(currentItem.getOption8());
            goods.setGoodsName(currentItem.getTitle());
            goods.setGoodsSerialnumber(currentItem.getItemId() + "");
            goods.setGoodsImageId(currentItem.getItemId() + "");
            goods.setModifyTime(currentItem.getTime());
            goods.setHasImage(currentItem.getImage());
            goods.setOriginalPrice(currentItem.getOption6());
            goods.setGoodsShippingFee(MousekeTools.getThePostage(currentItem));// 运费更新
            // 记录开始时间
            goods.setStartTime(MousekeTools.getStartTime(currentItem));
            // 记录结束时间
            goods.setEndTime(MousekeTools.getEndTime(currentItem));

            goods.setParentId(currentItem.getParentId());
            // 更新此时的规格JSON串
            goods.setAttrJsonStr(new JSONObject());
            goods.setGoodsPrice(currentItem.getOption9());// 确定价格。
            // A stock value that cannot be parsed, such as null or "abc", is caught and left at 0;
            // the handler then raises it to 999999.
            int goodsInventory = 0;
            try {
                goodsInventory = Integer.parseInt(currentItem.getOption7());
            } catch (Exception e) {
                e.printStackTrace();
            }
            goods.setGoodsInventory(goodsInventory);// 确定库存。
        }
        return goods;
    }

    /**
     * update ui with current shop
     */
    private void updateUiWithCurrentShop() {
        // Rebuilds the goods first so that the handler, when it runs message 1 on its looper,
        // reads the fresh goods_current.
        goods_current = getGoodsWithAttr();
        Message msg = new Message();
        msg.what = 1;
        updateUi.sendMessage(msg);
    }

    @Override
    public void updateList() {
        super.updateList();
        sendUpdateUiMsg();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        showSlide();
        initLayout();

        updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {

            @Override
            public void onUpdateUi() {
                updateUiView();
            }
        });

        List slideItems = MousekeTools.getItemsFromType(transaction.getTransactionId(),
                "27", 0);
        // Without any type-"27" items, the content area stays hidden and no fields are filled.
        if (slideItems.size() == 0) {
            hasSlideCurrentLayout.setVisibility(View.GONE);
        } else {
            sendUpdateUiMsg();
        }
    }

    /**
     * Queries the items again instead of reusing the result from setAndStart, so updateList also
     * picks up changed data.
     */
    private void sendUpdateUiMsg() {
        List currentItems = MousekeTools.getItemsFromType(transaction.getTransactionId(),
                "27", 0);
        // With no items, currentItem keeps its previous value and no refresh is triggered.
        if (currentItems.size() == 0)
            return;
        currentItem = (Item) currentItems.get(0);
        AyLog.d(TAG, currentItem.toString());
        favoriteAndRatingItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        // The handler's listener then calls updateUiView; this requires setAndStart to have
        // created updateUiHandler.
        updateUiHandler.sendUpdateUiMsg();
    }

    /**
     * Shows the content area, fills the title, and hides the subtitle when it is null or empty.
     * The description URL only decides whether the web view is shown; the HTML loaded comes from
     * Item.getShowDescFromItem, sized to the screen width. It ends by rebuilding goods_current and
     * posting the price refresh.
     */
    final void updateUiView() {
        hasSlideCurrentLayout.setVisibility(View.VISIBLE);
        title_context.setText(currentItem.getTitle());
        sell_info_context.setVisibility(View.GONE);
        String subTitleString = currentItem.getSubtitle();
        if (subTitleString == null || "".equals(subTitleString)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(currentItem.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        }

        String showItemDesc = MousekeTools.makeDescWebViewUrl(currentItem, 0);
        if (showItemDesc == null || "".equals(showItemDesc)) {
            descWeb.setVisibility(View.GONE);
        } else {
            descWeb.setVisibility(View.VISIBLE);
            int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            MousekeTools.loadDataWithBaseURL(descWeb,
                    Item.getShowDescFromItem(currentItem, context, screenWidth));
        }
        updateUiWithCurrentShop();
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();

        allViewsInLayout.add(title_context);
        allViewsInLayout.add(sell_info_context);
        allViewsInLayout.add(subtitle);

        allViewsInLayout.add(price_current_title);
        allViewsInLayout.add(price_current);
        allViewsInLayout.add(price_yuanjia_title);
        allViewsInLayout.add(price_yuanjia);
        allViewsInLayout.add(price_jiesheng);

        allViewsInLayout.add(shopNumber);
        allViewsInLayout.add(numberButton);

        allViewsInLayout.add(shoppingCatButton);

        allViewsInLayout.add(descLayout);

        allViewsInLayout.add(share);
        allViewsInLayout.add(favorite);

        allViewsInLayout.add(paySoon);
        allViewsInLayout.add(save2ShoppingCat);
        allViewsInLayout.add(bottomLayout);

        allViewsInLayout.add(layout);

        clearList();

        if (updateUiHandler != null) {
            updateUiHandler.recycle();
        }
        MousekeTools.clearWebViewCache(context);

        if (descWeb != null) {
            MousekeTools.clearWebView(descWeb, descLayout);
        }
    }

    /**
     * Sizes follow the screen: the bottom bar is a tenth of the screen height and icons two thirds
     * of that. For a 1920 px screen that gives a 192 px bar and 128 px icons. Text uses the
     * configured title size minus 3, with labels 2 smaller and the price 2 larger; for example, 18
     * gives 15, 13 and 17.
     */
    private void initLayout() {
        colorRed = context.getResources().getColor(
                ResourceRegistry.getResourceId("R.color.red_dalrator_color"));
        titleColor = context.getResources().getColor(
                ResourceRegistry.getResourceId("R.color.screen_title"));
        bottomLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.shop_details_simple_bottom"), null);
        int textSize = DalratorConfSetting.window_title_txtsize - 3;
        layout = (RelativeLayout) View
                .inflate(context, ResourceRegistry.getResourceId("R.layout.shop_clean"), null);
        // Slide module and detail layout share the same params and are stacked inside
        // hasSlideCurrentLayout.
        hasSlideCurrentLayout.addView(slideViewModule, params);
        hasSlideCurrentLayout.addView(layout, params);

        int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
        int bottomHeight = screenHeight / 10;
        int iconSize = bottomHeight * 2 / 3;

        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, bottomHeight);
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        // The bar is added to this module at the bottom, and the matching bottom padding on
        // hasSlideLayout keeps the scrolling content clear of it.
        addView(bottomLayout, bottomLayoutParams);

        hasSlideLayout.setPadding(0, 0, 0, bottomHeight);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, bottomHeight);
        textLayoutParams.leftMargin = (int) MousekeTools.getRightSize(12.0F, 0, 0);

        descLayout = (LinearLayout) layout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_clean_desc_layout"));
        Drawable descDrawable = getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.shop_details_simple_desc"));
        descDrawable.setBounds(0, 0, iconSize, iconSize);
        // Built with the application context and added into descLayout; initWebView is called with
        // false as its last argument.
        descWeb = new ProgressWebView(context.getApplicationContext(), null);
        MousekeTools.initWebView(descWeb, context, false);
        descLayout.addView(descWeb);

        // Tapping the description opens the next UI with code 100044 for the current item; the
        // null check covers taps before any item is loaded.
        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (currentItem != null) {
                        MousekeTools.displayNextUi(currentItem.getItemId(),
                                currentItem.getParentId(), 100044, "", null,
                                SpotLiveEngine.userInfo, context);
                    }
                }
            }
        });

        share_name = (PayTextView) findViewById(layout,
                ResourceRegistry.getResourceId("R.id.shop_clean_share_des"));
        share_name.setTextSize(textSize-2);
        favorite_name = (PayTextView) findViewById(layout,
                ResourceRegistry.getResourceId("R.id.shop_clean_favorite_des"));
        favorite_name.setTextSize(textSize-2);

        // Share and favorite icons are squares one thirteenth of the screen width wide, for
        // example 83 px on a 1080 px screen, and they share one params object.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 13;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        share = (ImageView) layout.findViewById(ResourceRegistry.getResourceId("R.id.shop_clean_share"));
        share.setLayoutParams(params);
        share.setImageResource(ResourceRegistry.getResourceId("R.drawable.shop_simple_share"));
        // Share passes the transaction id and parent id to the share activity as strings, and does
        // nothing without a transaction.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (transaction != null)
                        SpotLiveEngine.startShareActivity(context,
                                transaction.getTransactionId() + "",
                                transaction.getParentId() + "");
                }
            }
        });
        favorite = (ImageView) layout.findViewById(ResourceRegistry.getResourceId("R.id.shop_clean_favorite"));
        favorite.setLayoutParams(params);
        favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_flyer_icon"));
        // Logged-out users are sent to LoginUiActivity with loginFromClickBtn set. Otherwise the
        // tap sends one favorite request and relies on the setFavorite callback to clear
        // isFavoriteRequesting.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (!DalratorLoginAdapter.hasLogin()) {
                        Intent intent = new Intent();
                        LoginUiActivity.loginFromClickBtn = true;
                        intent.setClass(context, LoginUiActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (isFavoriteRequesting) {
                            return;
                        } else {
                            isFavoriteRequesting = true;
                            // The delete path flips the local flag to false right away and
                            // returns, without waiting for the callback.
                            if (currentShopHasBeFavorite) {
                                FavoriteTools.sendFavoriteDeleteRequest(
                                        FavoriteTools.getFavoriteItemFromItemId(transaction
                                                .getTransactionId()), context,
                                        ShopDetailForCleanModule.this, "goods");
                                currentShopHasBeFavorite = false;
                                return;
                            }
                            // The add path looks up the item by transaction id and sends it with
                            // code 100012 and the "goods" category.
                            item = FavoriteTools.getItemFromItemId(transaction
                                    .getTransactionId());
                            FavoriteTools.sendFavoriteAddRequest(item, context, 100012,
                                    ShopDetailForCleanModule.this, "goods");
                        }
                    }
                }
            }
        });

        // The current price uses the theme's brick color, while the other price rows are gray.
        int shopColorRed = ThemeColors.colorBrick;

        price_current = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_clean_price_current"));
        price_current.setTextSize(textSize + 2);
        price_current.setTextColor(shopColorRed);
        price_current_title = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_clean_price_current_title"));
        price_current_title.setTextColor(Color.GRAY);
        price_current_title.setTextSize(textSize-2);

        yuanjiaLayout = (LinearLayout) findViewById(layout,
                ResourceRegistry.getResourceId("R.id.pay_clean_price_yuanjia_layout"));
        price_yuanjia_title = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_clean_price_yuanjia_title"));
        price_yuanjia_title.setTextColor(Color.GRAY);
        price_yuanjia_title.setTextSize(textSize-2);
        price_yuanjia = (PayTextView) layout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_clean_price_yuanjia"));
        price_yuanjia.setTextSize(textSize-2);
        price_yuanjia.setTextColor(Color.GRAY);
        // Replaces all paint flags, leaving only strike-through and anti-aliasing for the original
        // price.
        price_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线
        price_jiesheng = (PayTextView) layout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_clean_price_sheng"));
        price_jiesheng.setTextColor(titleColor);
        price_jiesheng.setTextSize(textSize-2);

        title_context = (PayTextView) layout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_clean_title_context"));
        title_context.setTextSize(textSize);
        title_context.setTextColor(titleColor);
        sell_info_context = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_clean_info_context"));
        sell_info_context.setTextColor(Color.rgb(255, 19, 0));
        subtitle = (PayTextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.pay_clean_subtitle"));
        subtitle.setTextColor(titleColor);
        subtitle.setTextSize(textSize-2);

        Drawable timeDrawable = getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.shop_simple_time"));
        timeDrawable.setBounds(0, 0, iconSize, iconSize);

        // Both fields are looked up with the same id.
        shopNumber = (PayTextView) layout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_clean_shop_number"));
        shopNumber_title = (PayTextView) findViewById(layout,
                ResourceRegistry.getResourceId("R.id.pay_clean_shop_number"));
        shopNumber_title.setTextSize(textSize-2);
        shopNumber_title.setTextColor(titleColor);
        numberButton = (ControlNumberButton) layout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_clean_control_num"));

        shoppingCatButton = (ShoppingCatButton) bottomLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_bottom_cat"));
        shoppingCatButton.setShoppingCatImage(ResourceRegistry.getResourceId("R.drawable.shopping_cat_icon"));
        // The cart button opens the level with code 100032.
        shoppingCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    displayNextLevel(null, null, "100032", "", null);
                }
            }
        });

        paySoon = (AyButton) bottomLayout.findViewById(
                ResourceRegistry.getResourceId("R.id.pay_details_simple_bottom_paysoon"));
        // The buy-now button switches between the unselected and selected join backgrounds.
        paySoon.setText("立即下单");
        paySoon.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_unselect"),
                ResourceRegistry.getResourceId("R.drawable.bg_shop_details_join_select"),
                Color.BLACK, ThemeColors.colorWhite);

        save2ShoppingCat = (AyButton) bottomLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_simple_bottom_add"));
        save2ShoppingCat.setText("加入洗衣篮");
        save2ShoppingCat.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_aybutton_yellow"),
                ResourceRegistry.getResourceId("R.drawable.bg_aybutton_yellow"),
                Color.BLACK, ThemeColors.colorWhite);
        paySoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    payForShopSoon();
                }
            }
        });
        // Add-to-basket clicks are handled by ShopDetailForCleanModuleAddToCartListener, which
        // receives this module.
        save2ShoppingCat.setOnClickListener(new ShopDetailForCleanModuleAddToCartListener(this));

    }

    /**
     * Removes goods_current from the shared ShoppingPeople cart and refreshes the cart badge
     * count; with no goods, nothing happens.
     */
    private void removeGoodsFromCat() {
        if (goods_current != null) {
            ShoppingPeople.shoppingPeople.removeCurrentGoodsFromCart(goods_current);
            shoppingCatButton.updateShoppingCatNum();
        }
    }

    /**
     * 立即下单
     */
    final void payForShopSoon() {
        if (goods_current != null) {
            int goodsNum = numberButton.getCount();
            if (goodsNum == 0) {
                Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
            } else {
                goods_current.setGoodsNum(goodsNum);
                ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods_current);
                displayNextLevel(null, null, 100033 + "", "", null);
            }
        }
    };

    /**
     * 保存到购物车
     */
    final void saveToShoppintCat() {
        // Unlike payForShopSoon, this stores the result of goods_current.clone() in the cart and
        // then refreshes the cart badge count; a quantity of 0 only shows a toast.
        if (goods_current != null) {
            int goodsNum = numberButton.getCount();
            if (goodsNum == 0) {
                Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
            } else {
                goods_current.setGoodsNum(goodsNum);
                AyLog.d("saveToShoppintCat",goods_current.toString());
                ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current.clone());
                shoppingCatButton.updateShoppingCatNum();
            }
        }
    };

    /**
     * True exactly when FavoriteTools has a Favorite record for this transaction id.
     */
    private boolean checkIsFavorite() {
        Favorite item = FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId());
        return (item != null);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (descWeb != null) {
            descWeb.onResume();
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
}
