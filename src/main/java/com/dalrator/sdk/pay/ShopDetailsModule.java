/*
 * Shows the detail screen for one product and lets the user pick a variant, then buy it at once or
 * add it to the cart. setAndStart builds the layouts and an UpdateUiHandler whose UI-thread
 * callback runs updateUiView. sendUpdateUiMsg picks the first type "27" item of the transaction as
 * currentItem and fires that handler. updateUiView parses the item's options JSON into one Goods
 * per attribute combination and fills the text and description. It then builds one choice grid per
 * attribute, or, with no attributes, resolves the goods directly. Each grid click updates
 * attrsChoose, getGoodsWithAttr turns that choice into goods_current, and the updateUi handler
 * writes stock and price from it. payForShopSoon and saveToShoppintCat act on that same
 * goods_current.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FavoriteListener through setFavorite, which re-reads the stored favorite state and
 * swaps the title_qrcode icon to match.
 */
public class ShopDetailsModule extends SpotliveModule implements
        FavoriteListener {

    /**
     * Attribute names read from options.attributes.attr, in array order; null until initAttrsMap
     * parses successfully and null again after clearList.
     */
    String[] attrs;
    /**
     * The per-attribute maps below are keyed by the attribute names in attrs: adapters holds the
     * SimpleAdapter of each grid.
     */
    Map adapters;
    /**
     * Position of the highlighted entry in each attribute's grid; it starts at 0 so the first
     * value is preselected.
     */
    Map lastItem;
    Map gridViews;
    /**
     * Row maps ("radioIcon", "radioText") backing each attribute's adapter, kept under the
     * attribute name.
     */
    Map dataMap;
    /**
     * The value currently chosen for each attribute; getGoodsWithAttr matches goods against
     * exactly these entries, so an attribute missing here does not constrain the match.
     */
    Map attrsChoose;
    /**
     * Attribute name to the list of its distinct values across allGoods, filled by getAttrNumber.
     */
    Map attrsMap;

    /**
     * One Goods per key of options.data, rebuilt on every initAttrsMap call.
     */
    List allGoods;

    /**
     * The first type "27" item of the transaction, set in sendUpdateUiMsg; every builder and click
     * handler reads from it.
     */
    Item currentItem;

    /**
     * Cart badge button; saveToShoppintCat and spotliveOnResume refresh its count.
     */
    ShoppingCatBtnFirst shoppingCatButton;

    /**
     * Empties and drops every collection this screen built. attrsMap and allGoods are created only
     * in the constructor, so after this call initAttrsMap and getAttrNumber cannot run again on
     * this instance.
     */
    private void clearList() {
        if (attrsMap != null) {
            attrsMap.clear();
            attrsMap = null;
        }
        if (allGoods != null) {
            allGoods.clear();
            allGoods = null;
        }
        attrs = null;

        if (adapters != null) {
            adapters.clear();
            adapters = null;
        }

        if (lastItem != null) {
            lastItem.clear();
            lastItem = null;
        }

        if (gridViews != null) {
            gridViews.clear();
            gridViews = null;
        }

        if (dataMap != null) {
            dataMap.clear();
            dataMap = null;
        }

        if (attrsChoose != null) {
            attrsChoose.clear();
            attrsChoose = null;
        }
    }

    /**
     * Shows the title_qrcode icon and makes it clickable; a click runs setFavorite, which re-syncs
     * the icon with the stored favorite state.
     */
    private void editFavorite() {
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new BackClickListener() {
            public void backClick(View v) {
                setFavorite();
            }
        });
    }

    /**
     * Creates the two collections that initAttrsMap and getAttrNumber depend on, and decodes the
     * favorite and not-favorite icon bitmaps once for reuse in the title bar.
     */
    public ShopDetailsModule(Context context) {
        super(context);
        slideViewModule = new SlideViewModule(context);
        attrsMap = new HashMap();

        allGoods = new ArrayList();
        // These bitmaps are recycled in clearChildMemery; spotliveOnResume and setFavorite must
        // not run after that.
        hasFavorite = BitmapFactory.decodeResource(getResources(),
                ResourceRegistry.getResourceId("R.drawable.favorite_shop_click"));
        notFavorite = BitmapFactory.decodeResource(getResources(),
                ResourceRegistry.getResourceId("R.drawable.favorite_shop_icon"));
    }

    /**
     * Returns the item's options JSON, or null when no item has been picked yet.
     */
    private String getGoodsAttrString() {
        if (currentItem == null)
            return null;
        return currentItem.getOptions();
    }

    /**
     * Expects options shaped as
     * {"attributes":{"attr":[names]},"data":{serial:{name:value,...,"attrPrice","attrOriginalPrice","attrStock"}}}.
     * Any JSONException ends the whole parse, leaving only the goods built before it in allGoods.
     */
    private void initAttrsMap() {
        // Cleared first so that a repeated updateUiView, for example through updateList, does not
        // duplicate variants.
        allGoods.clear();
        String goodsAttrString = getGoodsAttrString();
        try {
            // With attributes ["color","size"] and data
            // {"A1":{"color":"red","size":"M","attrPrice":"25","attrStock":"3"}}, one Goods
            // results with serial "A1", attrs {color:red,size:M}, price "25", stock 3 and original
            // price "未定".
            JSONObject jsonObject = new JSONObject(goodsAttrString);
            JSONArray attrArray = jsonObject.getJSONObject("attributes")
                    .getJSONArray("attr");
            int size = attrArray.length();
            attrs = new String[size];
            for (int i = 0; i < size; i++) {
                attrs[i] = attrArray.optString(i);
            }

            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
            Iterator<String> iter = jsonObject2.keys();
            String jsonKey;
            JSONObject allGoodsInfo;
            // Each data key becomes one variant; the shared fields come from currentItem, and only
            // serial, attribute values, prices and stock vary per key.
            while ((iter.hasNext())) {
                jsonKey = (String) iter.next();
                allGoodsInfo = jsonObject2.getJSONObject(jsonKey);
                Goods goods = new Goods();
                goods.setRate(currentItem.getOption4());
                goods.setSku(currentItem.getOption8());
                goods.setGoodsName(currentItem.getTitle());
                goods.setGoodsSerialnumber(jsonKey);
                goods.setGoodsImageId(("" + currentItem.getItemId()));
                goods.setModifyTime(currentItem.getTime());
                goods.setHasImage(currentItem.getImage());
                goods.setGoodsShippingFee(MousekeTools
                        .getThePostage(currentItem));
                goods.setStartTime(MousekeTools.getStartTime(currentItem));
                goods.setEndTime(MousekeTools.getEndTime(currentItem));
                goods.setParentId(currentItem.getParentId());
                // Keeps only the declared attributes, so the extra price and stock fields are left
                // out of the JSON that getGoodsWithAttr compares.
                JSONObject object = new JSONObject();
                for (int i = 0; i < attrs.length; i++) {
                    String attr = attrs[i];
                    object.put(attr, allGoodsInfo.getString(attr));
                }
                goods.setAttrJsonStr(object);
                // attrPrice is required: a missing one throws into the outer catch and stops the
                // loop.
                goods.setGoodsPrice(allGoodsInfo.getString("attrPrice"));
                // attrOriginalPrice is optional; when it is absent, "未定" is kept.
                String originalPrice = "未定";
                try {
                    originalPrice = allGoodsInfo
                            .getString("attrOriginalPrice");
                } catch (Exception ex) {
                }
                goods.setOriginalPrice(originalPrice);
                // A missing or non-numeric attrStock leaves the stock at 0 instead of aborting the
                // parse.
                int inventory = 0;
                try {
                    inventory = Integer.parseInt(allGoodsInfo
                            .getString("attrStock"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                goods.setGoodsInventory(inventory);
                allGoods.add(goods);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For every attribute, collects its distinct values in the order the goods appear in allGoods.
     * For goods red/M, red/L and blue/M, color gives [red, blue] and size gives [M, L].
     */
    private void getAttrNumber() {
        int size = attrs.length;
        for (int j = 0; j < size; j++) {
            String attr = attrs[j];
            List attrValue = new ArrayList();
            // value remembers the last value added, so runs of equal values are skipped without
            // searching the list; the contains check still rejects repeats further on.
            String value = "null";
            int goodSize = allGoods.size();
            for (int i = 0; i < goodSize; i++) {
                String valueTemp = null;
                try {
                    valueTemp = ((Goods) allGoods.get(i)).getAttrJsonStr()
                            .getString(attr);
                    if (!(valueTemp.equals(value)))
                        if (!(attrValue.contains(valueTemp))) {
                            value = valueTemp;
                            attrValue.add(value);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every attribute gets an entry, possibly an empty list, which initGridView relies on
            // when it reads data.size().
            attrsMap.put(attr, attrValue);
        }
    }

    /**
     * Finds the goods whose attributes equal every choice in attrsChoose and returns the first
     * match, or null when none match. With no parsed variants, it instead builds a single goods
     * from currentItem's own option fields.
     */
    private Goods getGoodsWithAttr() {
        int goodSize = allGoods.size();
        if (goodSize != 0) {
            // Copies the choices into JSON so both sides of the comparison are read with
            // getString.
            JSONObject object = new JSONObject();
            AyLog.d("getGoodsWithAttr", "attrsChoose--->"
                    + attrsChoose.toString());
            Set set = attrsChoose.keySet();
            Iterator<String> iter = set.iterator();
            List attrsKeys = new ArrayList();
            while ((iter.hasNext())) {
                String attr = (String) iter.next();
                attrsKeys.add(attr);
                try {
                    object.put(attr, attrsChoose.get(attr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            int size = attrsKeys.size();
            // Choosing {color:red,size:M} with goods red/S and red/M: the first fails on size, the
            // second matches and is returned.
            for (int j = 0; j < goodSize; j++) {
                AyLog.d("getGoodsWithAttr",
                        ("allGoods--->" + ((Goods) allGoods.get(j))
                                .getAttrJsonStr().toString().trim()));
                AyLog.d("getGoodsWithAttr",
                        ("object--->" + object.toString().trim()));
                boolean isThisGoods = true;
                // An attribute whose value cannot be read is only logged; it does not rule the
                // goods out.
                for (int i = 0; i < size; i++) {
                    try {
                        if (!(((Goods) allGoods.get(j)).getAttrJsonStr()
                                .getString((String) attrsKeys.get(i)).equals(
                                object.getString((String) attrsKeys
                                        .get(i))))) {
                            isThisGoods = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (isThisGoods) {
                    return (Goods) allGoods.get(j);
                }
            }
        } else {// 没有属性组合时，直接用当前条目构造商品
            // In this single-goods case, the serial and image id are both the item id, and price,
            // original price and stock come from option9, option6 and option7.
            Goods goods = new Goods();
            goods.setRate(currentItem.getOption4());
            goods.setSku(currentItem.getOption8());
            goods.setGoodsName(currentItem.getTitle());
            goods.setGoodsSerialnumber(("" + currentItem.getItemId()));
            goods.setGoodsImageId(("" + currentItem.getItemId()));
            goods.setModifyTime(currentItem.getTime());
            goods.setHasImage(currentItem.getImage());
            goods.setOriginalPrice(currentItem.getOption6());
            goods.setGoodsShippingFee(MousekeTools
                    .getThePostage(currentItem));
            goods.setStartTime(MousekeTools.getStartTime(currentItem));
            goods.setEndTime(MousekeTools.getEndTime(currentItem));
            goods.setParentId(currentItem.getParentId());
            goods.setAttrJsonStr(new JSONObject());
            goods.setGoodsPrice(currentItem.getOption9());
            // A missing or non-numeric option7 gives a stock of 0.
            int inventory = 0;
            try {
                inventory = Integer.parseInt(currentItem.getOption7());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            goods.setGoodsInventory(inventory);
            return goods;
        }
        // Reached when there are variants but no combination matches the current choices; the UI
        // then shows the fallback stock and price.
        return null;
    }

    /**
     * The variant the buttons act on, replaced on every choice change; it is null until
     * updateUiWithCurrentShop first runs, and pay and cart then do nothing.
     */
    Goods goods_current;

    /**
     * Resolves the variant now and posts message 1 so that the updateUi handler writes stock and
     * price afterwards.
     */
    private void updateUiWithCurrentShop() {
        goods_current = getGoodsWithAttr();
        Message msg = new Message();
        msg.what = 1;
        updateUi.sendMessage(msg);
    }

    /**
     * Re-reads the item and reruns updateUiView; because hasInitGridView stays true, the grids are
     * not rebuilt.
     */
    @Override
    public void updateList() {
        super.updateList();
        sendUpdateUiMsg();
    }

    /**
     * The layouts are built before the handler is created, so updateUiView always finds its views;
     * the first sendUpdateUiMsg then loads the data.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        showSlide();
        initLayout();

        // Only the UI-thread callback does work; all the parsing in updateUiView runs there.
        updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateHandlerCallback() {

            @Override
            public void doInUiThread() {
                updateUiView();
            }

            @Override
            public void doInThread() {
                // nothing to load in the background
            }
        });
        sendUpdateUiMsg();
    }

    /**
     * Needs setAndStart to have created updateUiHandler first. With no item, the content and
     * button areas are hidden and nothing else changes.
     */
    private void sendUpdateUiMsg() {
        // Picks items of type "27" under this transaction; only the first one is shown.
        List items = MousekeTools.getItemsFromType(
                transaction.getTransactionId(), "27", 0);
        AyLog.d("ShopDetailsModule", "items size-->" + items.size());
        if (items.size() == 0) {
            hasSlideCurrentLayout.setVisibility(View.GONE);
            underLoginUiViewLayout.setVisibility(View.GONE);
            return;
        }
        hasSlideCurrentLayout.setVisibility(View.VISIBLE);
        underLoginUiViewLayout.setVisibility(View.VISIBLE);
        currentItem = (Item) items.get(0);

        // The item with the transaction's parent id, used only by the rating button through
        // evaluation.
        favoriteAndRatingItem = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        updateUiHandler.sendUpdateUiMsg();
    }

    UpdateUiHandler updateUiHandler;

    /**
     * Runs on the UI thread via updateUiHandler. Parsing must come before the attrs check, because
     * attrs is set by initAttrsMap.
     */
    final void updateUiView() {
        editFavorite();
        initAttrsMap();
        title_context.setText(currentItem.getTitle());
        subtitle_context.setText(currentItem.getSubtitle());

        String desc_url = currentItem.getDesc_url();
        // An empty or null description URL hides the web view instead of loading a blank page.
        if (desc_url != null && !"".equals(desc_url)) {
            desc_context.setVisibility(View.VISIBLE);
            int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            String showDesc = Item.getShowDescFromItem(currentItem,
                    context, screenWidth);
            MousekeTools.loadDataWithBaseURL(desc_context, showDesc);
        } else {
            desc_context.setVisibility(View.GONE);
        }

        // The grids are built once; a variant-less item goes straight to a single goods built from
        // the item.
        if (attrs != null && attrs.length > 0) {
            if (!hasInitGridView)
                initGridView();
        } else {
            updateUiWithCurrentShop();
        }
    }

    /**
     * Created without a Looper argument, so it is tied to the thread that builds this module; only
     * message 1 is handled.
     */
    Handler updateUi = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With no matching goods, stock shows "1000" and price "0".
                    kucun_context
                            .setText((goods_current == null ? "1000"
                                    : goods_current.getGoodsInventory())
                                    + "");
                    double goodsShippingFee = MousekeTools.atod(MousekeTools
                            .getThePostage(currentItem));
                    // Postage is appended only when positive: price "25" with postage 8 reads "25
                    // + " then the rounded postage and "邮费".
                    if (goodsShippingFee > 0) {
                        price_context
                                .setText((goods_current == null ? "0"
                                        : goods_current.getGoodsPrice())
                                        + " + "
                                        + MousekeTools
                                        .roundString(goodsShippingFee
                                                + "")
                                        + "邮费");
                    } else {
                        price_context
                                .setText((goods_current == null ? "0"
                                        : goods_current.getGoodsPrice())
                                        + "");
                    }
                    break;
            }
        }
    };

    PayTextView title;
    PayTextView title_context;
    /**
     * 副标题
     */
    PayTextView subtitle;
    PayTextView subtitle_context;
    PayTextView kucun;
    PayTextView kucun_context;
    PayTextView price;
    PayTextView price_context;
    PayTextView shopNumber;
    PayTextView desc;
    PayTextView color;
    PayTextView size;

    SpotliveImageView shop_details_rating;
    SpotliveImageView shop_details_favorite;
    /**
     * 立即付款按钮
     */

    AyButton pay_soon;

    /**
     * 放入购物车按钮
     */

    AyButton save2ShoppingCat;

    LinearLayout webViewLayout;
    ProgressWebView desc_context;
    /**
     * Set true once initGridView starts, so later updateUiView runs keep the existing grids and
     * choices.
     */
    boolean hasInitGridView = false;
    LinearLayout layout;
    LinearLayout btnsLayout;

    /**
     * Inflates the button bar into underLoginUiViewLayout and wires cart, rating, share, buy-now
     * and add-to-cart actions.
     */
    private void initBtnsLayout() {
        underLoginUiViewLayout.setVisibility(View.VISIBLE);
        btnsLayout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.shop_details_btn"), null);
        // One scaled value is used for the bottom padding and also as the inset subtracted when
        // centring the button text.
        int padding = (int) MousekeTools.getRightSize(20, 0, 0);
        btnsLayout.setPadding(0, 0, 0, padding);
        underLoginUiViewLayout.addView(btnsLayout);

        shoppingCatButton = (ShoppingCatBtnFirst) btnsLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shoppingCat_btn"));
        shoppingCatButton.setOnClickListener(new SpotliveOnClickListener() {

            @Override
            public void click(View v) {
                // Opens the cart level "100029" under the item's parent.
                displayNextLevel(null, currentItem.getParentId(), "100029", "", null);
            }

        });

        shop_details_rating = (SpotliveImageView) btnsLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shoppingCat_rating"));
        shop_details_rating.setImageResource(ResourceRegistry.getResourceId("R.drawable.comment_shop_icon"));
        shop_details_rating.setOnClickListener(new SpotliveOnClickListener() {

            @Override
            public void click(View v) {
                evaluation(favoriteAndRatingItem);
            }

        });

        shop_details_favorite = (SpotliveImageView) btnsLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shoppingCat_favorite"));
        shop_details_favorite.setImageResource(ResourceRegistry.getResourceId("R.drawable.shop_sharing_icon"));
        // Despite the field name, this view shows the sharing icon and shares currentItem.
        shop_details_favorite.setOnClickListener(new SpotliveOnClickListener() {

            @Override
            public void click(View v) {
                shareThisItem(currentItem);
            }

        });

        pay_soon = (AyButton) btnsLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shop_soon"));
        pay_soon.setEnabled(true);
        save2ShoppingCat = (AyButton) btnsLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_save_to_shoppingcart"));
        save2ShoppingCat.setEnabled(true);

        pay_soon.setText("立即购买");
        save2ShoppingCat.setText("放入购物车");
        // The button widths are known only after layout, so the padding is computed in a one-shot
        // global layout listener.
        pay_soon.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed first so that the setPadding calls below, which trigger another
                        // layout, do not run this again.
                        pay_soon.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // Both buttons are padded from pay_soon's width, so they are assumed to be
                        // equally wide.
                        int width = pay_soon.getWidth()
                                - pay_soon.getPaddingLeft()
                                - pay_soon.getPaddingRight() - padding;
                        initPadding(save2ShoppingCat, width, padding);
                        initPadding(pay_soon, width, padding);
                    }

                    // 让按钮文字在可用宽度内居中
                    private void initPadding(AyButton btn,
                                             int totalWidth, int drawableWidth) {
                        Paint paint = btn.getPaint();
                        float msgWidth = paint.measureText(btn.getText()
                                .toString());
                        // With totalWidth 280, text 80 and inset 20: (280 - 80) / 2 - 20 = 80 px
                        // of padding on each side.
                        int paddingWith = (int) ((totalWidth - msgWidth) / 2 - drawableWidth);
                        btn.setPadding(paddingWith, 0, paddingWith,
                                padding);
                    }
                });
        pay_soon.setOnClickListener(new SpotliveOnClickListener() {

            @Override
            public void click(View v) {
                payForShopSoon();
            }
        });
        save2ShoppingCat.setOnClickListener(new SpotliveOnClickListener() {

            @Override
            public void click(View v) {
                saveToShoppintCat();
            }
        });
    }

    /**
     * initBtnsLayout runs first, then the details layout is inflated and its views are looked up;
     * the web view is added in code rather than found in the layout.
     */
    private void initLayout() {
        initBtnsLayout();
        layout = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.shop_details"), null);
        title = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_title"));
        title_context = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_title_context"));
        subtitle = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_subtitle"));
        subtitle_context = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_subtitle_context"));
        subtitle_context.setTextColor(Color.GRAY);
        kucun = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_kucun"));
        kucun_context = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_kucun_context"));
        price = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_price"));
        price_context = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_price_context"));
        shopNumber = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shop_number"));

        webViewLayout = (LinearLayout) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_desc_context"));
        // Built with the application context, and cleared through clearWebView in
        // clearChildMemery.
        desc_context = new ProgressWebView(
                context.getApplicationContext(), null);
        webViewLayout.addView(desc_context);
        MousekeTools.initWebView(desc_context, context, false);
        color = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shop_color"));
        size = (PayTextView) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_shop_size"));

        subtitle.setTextColor(Color.BLACK);
        title_context.setTextColor(Color.BLACK);
        kucun_context.setTextColor(Color.BLACK);
        price_context.setTextColor(Color.BLACK);
        numberButton = (ControlNumberButton) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.pay_details_control_num"));
        // The number control gets a bottom padding of one sixth of the screen height.
        int screenHeight = SpotliveTabBarRootActivity.getScreenHeight() / 6;
        numberButton.setPadding(0, 0, 0, screenHeight);
    }

    /**
     * The item rated by the rating button; null disables rating, since evaluation returns early.
     */
    Item favoriteAndRatingItem;

    /**
     * Opens the rating level "100019" for the item and its parent.
     */
    final void evaluation(Item item) {
        if (item == null)
            return;
        displayNextLevel(item.getItemId(), item.getParentId(), "100019", "", null);
    }

    /**
     * Builds one labelled GridView per attribute with its distinct values, preselects the first
     * value of each and stores it in attrsChoose, then resolves the matching variant once.
     */
    private void initGridView() {
        // Set before any work, so a failure below still stops later updateUiView calls from
        // rebuilding.
        hasInitGridView = true;
        adapters = new HashMap();
        lastItem = new HashMap();
        gridViews = new HashMap();
        dataMap = new HashMap();
        attrsChoose = new HashMap();
        getAttrNumber();
        LinearLayout parent = (LinearLayout) ShopDetailsModule.this
                .findViewById(layout,
                        ResourceRegistry.getResourceId("R.id.pay_details_attr_layout"));

        int size = attrs.length;

        AyLog.d("initGridView", "size = " + size);
        for (int i = 0; i < size; i++) {
            AyLog.d("initGridView", attrs[i]);
            LinearLayout itemLayout = (LinearLayout) View
                    .inflate(context, ResourceRegistry.getResourceId("R.layout.shop_detail_attr"), null);
            parent.addView((View) itemLayout, params);

            GridView gridView = (GridView) findViewById(itemLayout, ResourceRegistry.getResourceId("R.id.pay_details_choose_attr_gridview"));
            TextView txtView = (TextView) findViewById(itemLayout, ResourceRegistry.getResourceId("R.id.pay_details_shop_attr"));
            // The label is the display name from ShoppingPeople.key_attr_value_Map, or the raw
            // attribute name when it has no entry.
            txtView.setText(((String) ShoppingPeople.key_attr_value_Map.get(attrs[i]) == null ? attrs[i]
                    : (String) ShoppingPeople.key_attr_value_Map.get(attrs[i])));
            // A transparent selector, so only the radio icon shows which value is chosen.
            gridView.setSelector(new ColorDrawable(0));

            gridViews.put(attrs[i], gridView);
            lastItem.put(attrs[i], Integer.valueOf(0));

            List data = (List) attrsMap.get(attrs[i]);
            int dataSize = data.size();
            // An attribute with no values gets a row but no adapter, listener or attrsChoose
            // entry, so it never restricts the match.
            if (dataSize == 0)
                continue;
            List dataList = new ArrayList();
            for (int t = 0; t < dataSize; t++) {
                Map map = new HashMap();
                // Every value starts with the unselected icon; changeItemImg then marks position
                // 0.
                map.put("radioIcon", ResourceRegistry.getResourceId("R.drawable.check_selector_after"));
                map.put("radioText", data.get(t));
                dataList.add(map);
            }
            dataMap.put(attrs[i], dataList);

            SimpleAdapter simpleAdapter = new SimpleAdapter(this.context,
                    dataList, ResourceRegistry.getResourceId("R.layout.shopdetails_grid_item"), new String[]{
                    "radioIcon", "radioText"}, new int[]{ResourceRegistry.getResourceId("R.id.item_RadioImg"),
                    ResourceRegistry.getResourceId("R.id.item_RadioText")});

            changeItemImg(simpleAdapter, 0, true);
            AyLog.d("initGridView", ((String) data.get(0)).toString());
            // The first value is the default choice, matching the highlighted position 0 in
            // lastItem.
            attrsChoose.put(attrs[i], ((String) data.get(0)).toString());
            adapters.put(attrs[i], simpleAdapter);
            if (gridView != null) {
                gridView.setAdapter(simpleAdapter);
                gridView.requestFocus();
                gridView.setOnItemClickListener(new MyAttrsOnItemClick(
                        attrs[i]));
            }
        }
        // Runs once after every grid has its default, so the first price shown is for the
        // all-first-values combination.
        updateUiWithCurrentShop();
    }

    /**
     * Sets the row icon to check_selector_before when b is true (selected) and to
     * check_selector_after otherwise, then redraws the grid. The cast holds because every row map
     * is created as a HashMap in initGridView.
     */
    private void changeItemImg(SimpleAdapter simpleAdapter, int index,
                               boolean b) {
        HashMap map = (HashMap) simpleAdapter.getItem(index);
        if (b) {
            map.put("radioIcon", ResourceRegistry.getResourceId("R.drawable.check_selector_before"));
        } else {
            map.put("radioIcon", ResourceRegistry.getResourceId("R.drawable.check_selector_after"));
        }
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * One listener per attribute grid, bound to that attribute's name to find its adapter,
     * highlight and choice.
     */
    private class MyAttrsOnItemClick implements AdapterView.OnItemClickListener {
        String attr;

        public MyAttrsOnItemClick(String attr) {
            this.attr = attr;
        }

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long rowid) {
            // last is always a valid position, since it starts at 0 and is only set from clicked
            // positions.
            int last = ((Integer) lastItem.get(attr)).intValue();
            SimpleAdapter mAdapter = (SimpleAdapter) adapters.get(attr);
            // Clicking the highlighted entry again only re-marks it.
            if ((last != position) && (last >= 0)) {
                changeItemImg(mAdapter, last, false);
            }
            lastItem.put(attr, Integer.valueOf(position));
            changeItemImg(mAdapter, position, true);

            HashMap map = (HashMap) mAdapter.getItem(position);
            String attrVal = (String) map.get("radioText");

            // The variant is re-resolved only when the value really changes, so repeated taps post
            // no extra updates.
            if (!(attrVal.equals((String) attrsChoose.get(attr)))) {
                attrsChoose.put(attr, attrVal);
                updateUiWithCurrentShop();
            }
        }
    }

    /** 限制数量操作钮 */
    ControlNumberButton numberButton;

    /**
     * Needs a resolved variant and a non-zero count; it records the count on goods_current, hands
     * it to ShoppingPeople as the single purchase and opens the checkout level "100033".
     */
    final void payForShopSoon() {
        if (goods_current == null)
            return;
        int num = numberButton.getCount();
        // A count of 0 shows a toast asking for a quantity and stops.
        if (num == 0) {
            Toast.makeText(ShopDetailsModule.this.context, "请选择商品数量",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        goods_current.setGoodsNum(num);
        ShoppingPeople.shoppingPeople
                .addSingleShopToBuyShops(this.goods_current);
        displayNextLevel(null, null, "100033", "", null);
    }

    /**
     * Same checks as payForShopSoon, but it adds a clone of goods_current to the cart and stays on
     * this screen, refreshing the cart badge.
     */
    final void saveToShoppintCat() {
        if (goods_current == null)
            return;
        int num = numberButton.getCount();
        if (num == 0) {
            Toast.makeText(ShopDetailsModule.this.context, "请选择商品数量",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        goods_current.setGoodsNum(num);
        AyLog.d("saveToShoppintCat", goods_current.toString());
        ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods_current
                .clone());
        shoppingCatButton.updateShoppingCatNum();
    }

    /**
     * Mirrors checkIsFavorite, refreshed on resume and by setFavorite.
     */
    boolean currentShopHasBeFavorite = false;
    /**
     * Only ever reset to false, in setFavorite.
     */
    boolean isFavoriteRequesting = false;
    Bitmap notFavorite;
    Bitmap hasFavorite;

    /**
     * A product counts as a favorite when FavoriteTools has an entry for this transaction id.
     */
    private boolean checkIsFavorite() {
        return FavoriteTools.getFavoriteItemFromItemId(transaction
                .getTransactionId()) != null;
    }

    /**
     * Teardown: stops both UI handlers, queues the views in the inherited allViewsInLayout list,
     * frees the icon bitmaps and the web view, and then empties all collections.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (updateUi != null) {
            updateUi.removeCallbacks(null);
            updateUi = null;
        }

        if (updateUiHandler != null) {
            updateUiHandler.recycle();
            updateUiHandler = null;
        }

        allViewsInLayout.add(title);
        allViewsInLayout.add(title_context);
        allViewsInLayout.add(subtitle);
        allViewsInLayout.add(subtitle_context);
        allViewsInLayout.add(kucun);
        allViewsInLayout.add(kucun_context);
        allViewsInLayout.add(price);
        allViewsInLayout.add(price_context);
        allViewsInLayout.add(shopNumber);
        allViewsInLayout.add(desc);
        allViewsInLayout.add(color);
        allViewsInLayout.add(size);
        allViewsInLayout.add(layout);
        allViewsInLayout.add(shop_details_rating);
        allViewsInLayout.add(shop_details_favorite);
        allViewsInLayout.add(numberButton);
        allViewsInLayout.add(pay_soon);
        allViewsInLayout.add(save2ShoppingCat);
        allViewsInLayout.add(shoppingCatButton);
        allViewsInLayout.add(btnsLayout);
        allViewsInLayout.add(webViewLayout);
        allViewsInLayout.add(size);
        // After this the favorite bitmaps are unusable, so no later resume may draw them.
        MousekeTools.recycleBitmap(hasFavorite);
        MousekeTools.recycleBitmap(notFavorite);
        if (currentItem != null) {
            currentItem = null;
        }

        if (updateUi != null) {
            updateUi = null;
        }
        // The web view cache is cleared before the web view itself is detached from webViewLayout.
        MousekeTools.clearWebViewCache(context);
        if (desc_context != null) {
            MousekeTools.clearWebView(desc_context, webViewLayout);
        }
        // Runs last, after nothing left here reads the maps.
        clearList();
    }

    /**
     * Resumes the web view, refreshes the cart count, which may have changed on another screen,
     * and re-syncs the favorite icon.
     */
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (desc_context != null) {
            desc_context.onResume();
        }
        if (shoppingCatButton != null)
            shoppingCatButton.updateShoppingCatNum();
        if (checkIsFavorite()) {
            title_qrcode.setImageBitmap(hasFavorite);
            currentShopHasBeFavorite = true;
        } else {
            currentShopHasBeFavorite = false;
            title_qrcode.setImageBitmap(notFavorite);
        }
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();

    }

    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (desc_context != null) {
            desc_context.onPause();
        }
    }

    /**
     * Called from the title icon and as the FavoriteListener callback; it clears the requesting
     * flag and shows the icon that matches checkIsFavorite.
     */
    @Override
    public void setFavorite() {
        isFavoriteRequesting = false;
        if (checkIsFavorite()) {
            title_qrcode.setImageBitmap(hasFavorite);
            currentShopHasBeFavorite = true;
        } else {
            currentShopHasBeFavorite = false;
            title_qrcode.setImageBitmap(notFavorite);
        }
    }
}
