/*
 * Shows a tire-size picker and a product list for the car the user has saved. The size list comes
 * from the stored selected car, and the user can also build a size from three wheel fields (width,
 * ratio, diameter). Picking a size builds a keyword string and starts a MerchantsTask; its onPost
 * callback fills allProducts and switches from the size list to the goods list. Products can be
 * re-sorted by price with insertSort and filtered by a brand taken from the item's option7.
 * setAndStart fixes the order of setup, and allProducts, currentKinds, currentBrand and keyWords
 * are shared across the click handlers and the search callback.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.wheel.adapters.AbstractWheelTextAdapter;
import com.dalrator.sdk.ui.view.wheel.widget.OnWheelScrollListener;
import com.dalrator.sdk.ui.view.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SpotliveModule and uses context, currentLayout, params, item, transaction, titleName,
 * currentActivity and function, none of which are declared here; setAndStart and initMainLayout
 * fill or read them.
 */
public class ChooseTireKindModule extends SpotliveModule {

    TextView kindsHead;

    /**
     * Tire size strings of the stored selected car, one per ";"-separated part, filled by
     * getSearchGoodsType and shown by TireKindAdapter. initMainLayout reads its size, so it must
     * be non-null by then.
     */
    List selectKinds;
    private MerchantsTask mt;
    private TireKindAdapter kindAdapter;
    private String keyWords;

    /**
     * Master list from the latest search. getCategoryData clears and refills it, the price toggle
     * sorts it in place, and brand filtering reads from it. The goods adapter may point at this
     * list or at a filtered copy.
     */
    List allProducts;
    AyListView ayListView;
    RefreshListView goodsListView;
    ExplorerGoodsAdapter explorerGoodsAdapter;
    /**
     * Updated in onScroll as the index of the last visible row: first visible 3 with 5 rows
     * visible gives 7.
     */
    int lastItem;

    ImageView luntaiSearch;
    ImageView luntaiCustomBg;
    TextView customTitle;
    LinearLayout searchKindLayout;
    TextView kuan;
    TextView bi;
    TextView zhijing;

    /**
     * These three values choose which array the wheel shows and which of kuan, bi and zhijing
     * receives the wheel result.
     */
    private final static int choose_kuan = 0;
    private final static int choose_bi = 1;
    private final static int choose_zhijing = 2;

    /**
     * -1 means no field has been tapped, so the switch in onScrollingFinished writes no text.
     */
    int currentChoose = -1;

    LinearLayout bottomWheelLayout;
    WheelView wheelView;
    TireAttrAdapter attrAdapter;
    /**
     * Search key for the size built on the wheels, written as width/ratio R diameter. It is null
     * until the custom panel is opened, and the OK and background taps do nothing while it is
     * null.
     */
    String currentKinds = null;
    TextView wheelOk;
    private RelativeLayout mainLayout;
    LinearLayout typeLayout;
    TextView pricePoint;
    TextView brandPoint;

    private final static String priceOrder_A = "(从低到高)";
    private final static String priceOrder_Desc = "(从高到低)";
    private final static String priceTxt = "价格";
    private final static String brandsTxt = "品牌";

    /**
     * false means ascending. The price label toggles it, and every insertSort call receives it.
     */
    boolean priceOrderByDesc = false;

    /**
     * Base text size for this screen, two below the window title size; the other views offset from
     * it.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 2;

    private SaveLocalCarInfo selectCar;

    TireTypePopWindow typePopWindow;
    /**
     * Brand names parsed from option7. The same list object is handed to typePopWindow, so a popup
     * position indexes straight into it.
     */
    List brands;

    public ChooseTireKindModule(Context context) {
        super(context);
        typePopWindow = new TireTypePopWindow(context);
        brands = new ArrayList();
        allProducts = new ArrayList();
    }

    /**
     * Wheel values for the width field. The wheel's current index maps directly into whichever of
     * the three arrays currentChoose selects.
     */
    String[] kuanArray = new String[] { "145", "155", "165", "175", "185", "195",
            "205", "215", "225", "235", "245", "255", "265", "275", "285", "295",
            "305", "30x9.5", "310", "315", "32x11.5", "335", "33x12.5", "37x12.5" };
    String[] biArray = new String[] { "10.5", "25", "30", "35", "40", "45", "50", "55",
            "60", "65", "70", "75", "80", "85" };
    String[] zhijingArray = new String[] { "12C", "13", "13C", "13LT", "14", "15", "15C",
            "16", "16C", "17", "18", "19", "20", "21", "22" };

    /**
     * The order matters. initSelectCar sets selectCar before getSearchGoodsType reads it,
     * selectKinds exists before initMainLayout tests its size, and typeLayout is looked up in
     * initMainLayout before initBrands sets its visibility. When no item is found, the title and
     * brands are skipped and typeLayout keeps the visibility given by its layout.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                transaction.getParentId());
        initSelectCar();
        getSearchGoodsType();
        initMainLayout();
        if (null != item) {
            titleName = item.getTitle();
            initBrands(item);
        }
    }

    /**
     * Full-width semicolons are turned into ";" before splitting, so "A；B;C" yields A, B and C.
     * Names are appended to brands, and the popup gets the same list.
     */
    private void initBrands(Item item) {
        if (null != item) {
            String brandStr = item.getOption7() == null ? null : item.getOption7().replaceAll("；", ";");
            if (null != brandStr && !brandStr.equals("")) {
                for (String string : brandStr.split(";")) {
                    brands.add(string);
                }
                typePopWindow.addItems(brands);
            }
        }
        // Hides the price/brand bar when no brand was parsed, including when item or option7 is
        // null.
        if (brands.size() == 0) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a null brand or "全部" it returns allProducts itself, not a copy, so sorting the result
     * sorts the master list. Otherwise it builds a new list of products whose brand equals the
     * given one exactly; products with a null brand never match.
     */
    private List getMerchantsProductsFromBrand(String brand) {
        List dataList;
        if (null != brand && !"全部".equals(brand)) {
            dataList = new ArrayList();
            Iterator it = (Iterator)allProducts.iterator();
            while (it.hasNext()) {
                MerchantsProduct product = (MerchantsProduct)it.next();
                String brandStr = product.getBrand();
                if (brandStr != null && brandStr.equals(brand)) {
                    dataList.add(product);
                }
            }
        } else {
            dataList = allProducts;
        }
        return dataList;
    }

    /**
     * In-place insertion sort by default price. Each pass moves element i left while the
     * comparison asks for a swap and stops at the first non-swap. Ascending swaps when the current
     * price is lower, descending when it is higher; on equal prices both modes move the
     * higher-priority item forward. Ascending example: [300,200,250] → i=1 swaps to [200,300,250];
     * i=2: 250<300 swaps to [200,250,300], then 250<200 fails and the pass stops.
     */
    public static void insertSort(List mdatas, boolean priceOrderByDesc) {
        int size = mdatas.size();
        boolean writeOver = false;
        for (int i = 1; i < size; i++) {
            for (int j = i; j > 0; j--) {
                boolean changeIt = false;
                MerchantsProduct merchantsProduct = (MerchantsProduct)mdatas.get(j);
                MerchantsProduct pre_merchantsProduct = (MerchantsProduct)mdatas
                        .get((j - 1));
                MerchantsBasePrice mainPrice = merchantsProduct.getPricing()
                        .getDefaultPrice();
                MerchantsBasePrice pre_mainPrice = pre_merchantsProduct.getPricing()
                        .getDefaultPrice();
                // If either default price is null, changeIt stays false, so the item stays put and
                // the pass ends at that point.
                if (null != mainPrice && null != pre_mainPrice) {
                    if (priceOrderByDesc) {
                        changeIt = mainPrice.price > pre_mainPrice.price;
                        if (mainPrice.price - pre_mainPrice.price == 0) {
                            changeIt = merchantsProduct.getPriority() > pre_merchantsProduct
                                    .getPriority();
                        }
                    } else {
                        changeIt = mainPrice.price < pre_mainPrice.price;
                        if (mainPrice.price - pre_mainPrice.price == 0) {
                            changeIt = merchantsProduct.getPriority() > pre_merchantsProduct
                                    .getPriority();
                        }
                    }
                }
                if (changeIt) {
                    MerchantsProduct temp = (MerchantsProduct)mdatas.get(j);
                    mdatas.set(j, (MerchantsProduct)mdatas.get((j - 1)));
                    mdatas.set((j - 1), temp);
                } else {
                    // The prefix before j is already ordered, so one failed comparison ends the
                    // inner walk. writeOver is reset below for the next i.
                    writeOver = true;
                }
                if (writeOver) {
                    break;
                }
            }
            writeOver = false;
        }
    }

    /**
     * Header row for the size list. Its height is one twelfth of the screen: 1920 gives 160.
     */
    private void initKindsListViewHeadView() {
        kindsHead = new TextView(context);
        AbsListView.LayoutParams headParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                SpotliveTabBarRootActivity.getScreenHeight() / 12);
        kindsHead.setLayoutParams(headParams);
        kindsHead.setText("请选择轮胎型号");
        kindsHead.setBackgroundColor(getResources()
                .getColor(
                        ResourceRegistry
                                .getResourceId("R.color.login_china_bg_color")));
        kindsHead.setTextSize(txtSize);
        kindsHead.setTextColor(ThemeColors.colorSlateGray);
        kindsHead.setGravity(Gravity.CENTER);
    }

    /**
     * Must run after mainLayout is inflated, because every lookup searches it. The wheel panel is
     * 4/9 of the screen height and pinned to the bottom (1920 → 853). The OK row is 1/12 of the
     * height with padding of a sixth of that (160 → 26).
     */
    private void initBottomWheel() {
        bottomWheelLayout = (LinearLayout)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.bottom_wheel_layout"));
        wheelOk = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tire_attr_ok"));
        int midHeight = SpotliveTabBarRootActivity.getScreenHeight() / 12;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, midHeight);
        wheelOk.setLayoutParams(lp);
        wheelOk.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        int midIconP = midHeight / 6;
        wheelOk.setPadding(midIconP, midIconP, midIconP, midIconP);
        wheelOk.setTextSize(txtSize);
        wheelOk.setTextColor(ThemeColors.colorOrange);
        // Searches with the size built on the wheels, passing -1 so the results replace
        // allProducts. getCategoryData calls initKeyWords again itself.
        wheelOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != currentKinds) {
                    initKeyWords(currentKinds);
                    getCategoryData(currentKinds, -1);
                }
            }
        });
        wheelView = (WheelView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tire_attr_wheel"));
        wheelView.addScrollingListener(onWheelScrollListener);
        wheelView.setWheelForeground(ResourceRegistry
                .getResourceId("R.drawable.bg_tran_bian_gray"));
        wheelView.setWheelBackground(ResourceRegistry
                .getResourceId("R.drawable.bg_white_no_bian"));
        attrAdapter = new TireAttrAdapter(context);
        RelativeLayout.LayoutParams bottomWheelLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                SpotliveTabBarRootActivity.getScreenHeight() * 4 / 9);
        bottomWheelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomWheelLayout.setLayoutParams(bottomWheelLayoutParams);
        // A background tap searches just as OK does. showWheel disables mainLayout once its
        // slide-in ends and hideWheel re-enables it, so background taps don't start a search while
        // the wheel is up.
        mainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != currentKinds) {
                    initKeyWords(currentKinds);
                    getCategoryData(currentKinds, -1);
                }
            }
        });
    }

    OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        // Hides the wheel first, then copies the selected array entry into the field named by
        // currentChoose. It then rebuilds currentKinds from all three fields. The title and the
        // search key use different forms: 205, 55 and 16 show "20555/16R" and search with
        // "205/55R16".
        @Override
        public void onScrollingFinished(WheelView wheel) {
            hideWheel();
            String chooseStr = null;
            switch (currentChoose) {
                case choose_kuan:
                    chooseStr = kuanArray[wheel.getCurrentItem()];
                    kuan.setText(chooseStr);
                    break;

                case choose_bi:
                    chooseStr = biArray[wheel.getCurrentItem()];
                    bi.setText(chooseStr);
                    break;

                case choose_zhijing:
                    chooseStr = zhijingArray[wheel.getCurrentItem()];
                    zhijing.setText(chooseStr);
                    break;
            }
            // The size is rebuilt only while the wheel is enabled; otherwise currentKinds and the
            // title stay as they were.
            if (wheel.isEnabled()) {
                String[] kindsArray = new String[3];
                kindsArray[0] = kuan.getText().toString();
                kindsArray[1] = bi.getText().toString();
                kindsArray[2] = zhijing.getText().toString();
                currentKinds = kindsArray[0] + kindsArray[1] + "/" + kindsArray[2] + "R";
                customTitle.setText(currentKinds);
                currentKinds = kindsArray[0] + "/" + kindsArray[1] + "R" + kindsArray[2];
            }
        }
    };

    /**
     * Does nothing while the panel is already visible. The panel is made visible before the
     * slide-in starts, and fill-after keeps it at its end position.
     */
    final void showWheel() {
        if (bottomWheelLayout.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationTools.inFromBottomAnimation();
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainLayout.setEnabled(false);
                }
            });
            bottomWheelLayout.setVisibility(View.VISIBLE);
            wheelView.setVisibility(View.VISIBLE);
            wheelOk.setVisibility(View.VISIBLE);
            bottomWheelLayout.startAnimation(anim);
        }
    }

    /**
     * The panel is set to GONE only when the slide-out ends, so the animation can play. Each field
     * disables itself when tapped, so all three are re-enabled here together with mainLayout.
     */
    final void hideWheel() {
        if (bottomWheelLayout.getVisibility() != View.GONE) {
            Animation anim = AnimationTools.outToBottomAnimation();
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomWheelLayout.setVisibility(View.GONE);
                    kuan.setClickable(true);
                    kuan.setEnabled(true);
                    bi.setClickable(true);
                    bi.setEnabled(true);
                    zhijing.setClickable(true);
                    zhijing.setEnabled(true);
                    mainLayout.setEnabled(true);
                }
            });
            bottomWheelLayout.startAnimation(anim);
        }
    }

    /**
     * Creates kindsHead first, because the size list adds it as a header further down. It then
     * inflates the screen into currentLayout and runs initBottomWheel before looking up the other
     * views. It ends by choosing the prompt text and list adapter from selectKinds.
     */
    private void initMainLayout() {
        initKindsListViewHeadView();

        mainLayout = (RelativeLayout)View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.choose_tirekind"), null);
        currentLayout.addView(mainLayout, params);

        initBottomWheel();

        searchKindLayout = (LinearLayout)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_search_layout"));

        // heightP holds the screen width, and the search icon is a square one fifth of it: 1080
        // gives 216.
        int heightP = SpotliveTabBarRootActivity.getScreenWidth();
        LinearLayout.LayoutParams luntaiSearch_p = new LinearLayout.LayoutParams(heightP / 5,
                heightP / 5);
        luntaiSearch_p.gravity = Gravity.CENTER_HORIZONTAL;

        luntaiSearch = (ImageView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_custom_search"));
        luntaiSearch.setImageResource(ResourceRegistry
                .getResourceId("R.drawable.yangche_luntai_search"));
        luntaiSearch.setLayoutParams(luntaiSearch_p);
        // Switches between the size list and the custom panel. Opening the panel resets each field
        // to the first entry of its array, so the title becomes "14510.5/12CR" and currentKinds
        // "145/10.5R12C". The listener uses customTitle, kuan, bi and zhijing, which are assigned
        // below but before any tap can happen.
        luntaiSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (customTitle.getVisibility() == View.VISIBLE) {
                    customTitle.setVisibility(View.GONE);
                    luntaiCustomBg.setVisibility(View.GONE);
                    searchKindLayout.setVisibility(View.VISIBLE);
                } else {
                    customTitle.setVisibility(View.VISIBLE);
                    luntaiCustomBg.setVisibility(View.VISIBLE);
                    kuan.setText(kuanArray[0]);
                    bi.setText(biArray[0]);
                    zhijing.setText(zhijingArray[0]);
                    String[] kindsArray = new String[3];
                    kindsArray[0] = kuan.getText().toString();
                    kindsArray[1] = bi.getText().toString();
                    kindsArray[2] = zhijing.getText().toString();
                    currentKinds = kindsArray[0] + kindsArray[1] + "/" + kindsArray[2]
                            + "R";
                    customTitle.setText(currentKinds);
                    currentKinds = kindsArray[0] + "/" + kindsArray[1] + "R"
                            + kindsArray[2];
                    searchKindLayout.setVisibility(View.GONE);
                }
            }
        });
        luntaiCustomBg = (ImageView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_custom_bg"));
        customTitle = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_custom"));
        customTitle.setTextSize(txtSize);
        customTitle.setTextColor(ThemeColors.colorSlateGray);

        int midHeight = SpotliveTabBarRootActivity.getScreenHeight() / 12;
        LinearLayout.LayoutParams ctl_p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, midHeight);
        customTitle.setLayoutParams(ctl_p);

        int sw = SpotliveTabBarRootActivity.getScreenWidth();
        int BgWidth = sw;
        // Keeps the background's 1242:611 ratio: a width of 1080 gives a height of 531.
        int BgHeight = BgWidth * 611 / 1242;

        FrameLayout.LayoutParams luntaiCustom_p = new FrameLayout.LayoutParams(BgWidth,
                BgHeight);
        luntaiCustomBg.setLayoutParams(luntaiCustom_p);

        // sizes below are in units of a 1242px wide background image
        int textWidth = 264;
        int textHeight = 135;
        int paddingLt1 = 107;

        // With sw 1080 each field is 229 by 117 with a left margin of 93. zhijing uses 120 units,
        // which gives a margin of 104.
        LinearLayout.LayoutParams kuan_p = new LinearLayout.LayoutParams(textWidth
                * sw / 1242, textHeight * sw / 1242);
        kuan_p.leftMargin = paddingLt1 * sw / 1242;
        LinearLayout.LayoutParams bi_p = new LinearLayout.LayoutParams(textWidth * sw
                / 1242, textHeight * sw / 1242);
        bi_p.leftMargin = paddingLt1 * sw / 1242;
        LinearLayout.LayoutParams zhijing_p = new LinearLayout.LayoutParams(textWidth
                * sw / 1242, textHeight * sw / 1242);
        zhijing_p.leftMargin = (paddingLt1 + 13) * sw / 1242;

        kuan = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_custom_1"));
        bi = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_custom_2"));
        zhijing = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_custom_3"));

        kuan.setClickable(true);
        kuan.setEnabled(true);
        // The tapped field disables itself so it can't reopen the wheel mid-pick. It then points
        // the adapter at its own array and resets the wheel to index 0, so the wheel starts at the
        // first entry whatever the field shows.
        kuan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                kuan.setClickable(false);
                kuan.setEnabled(false);
                currentChoose = choose_kuan;
                attrAdapter.setCurrentArray(kuanArray);
                wheelView.setViewAdapter(attrAdapter);
                wheelView.setCurrentItem(0);
                showWheel();
            }
        });
        bi.setClickable(true);
        bi.setEnabled(true);
        bi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bi.setClickable(false);
                bi.setEnabled(false);
                currentChoose = choose_bi;
                attrAdapter.setCurrentArray(biArray);
                wheelView.setViewAdapter(attrAdapter);
                wheelView.setCurrentItem(0);
                showWheel();
            }
        });
        zhijing.setClickable(true);
        zhijing.setEnabled(true);
        zhijing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                zhijing.setClickable(false);
                zhijing.setEnabled(false);
                currentChoose = choose_zhijing;
                attrAdapter.setCurrentArray(zhijingArray);
                wheelView.setViewAdapter(attrAdapter);
                wheelView.setCurrentItem(0);
                showWheel();
            }
        });

        kuan.setTextSize(txtSize);
        bi.setTextSize(txtSize);
        zhijing.setTextSize(txtSize);

        kuan.setLayoutParams(kuan_p);
        bi.setLayoutParams(bi_p);
        zhijing.setLayoutParams(zhijing_p);
        typeLayout = (LinearLayout)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_typelayout"));
        pricePoint = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_price_order"));
        brandPoint = (TextView)findViewById(mainLayout,
                ResourceRegistry.getResourceId("R.id.choose_tirekind_price_brand"));
        pricePoint.setTextSize(txtSize);
        brandPoint.setTextSize(txtSize);

        // Sets the label to match the current order before the first tap.
        if (priceOrderByDesc) {
            pricePoint.setText(priceTxt + priceOrder_Desc);
        } else {
            pricePoint.setText(priceTxt + priceOrder_A);
        }

        // Flips the order, then re-sorts. A brand-filtered list is a separate object, so it is
        // sorted on its own; when the adapter shows allProducts itself, one sort covers both.
        pricePoint.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                priceOrderByDesc = !priceOrderByDesc;
                if (allProducts != null) {
                    insertSort(allProducts, priceOrderByDesc);
                    if (explorerGoodsAdapter.mDatas != allProducts)
                        insertSort(explorerGoodsAdapter.mDatas, priceOrderByDesc);
                    explorerGoodsAdapter.notifyDatas();
                }
                if (priceOrderByDesc) {
                    pricePoint.setText(priceTxt + priceOrder_Desc);
                } else {
                    pricePoint.setText(priceTxt + priceOrder_A);
                }
            }
        });
        brandPoint.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                typePopWindow.showAsDropDown(brandPoint);
            }
        });

        // Keeps the picked brand in currentBrand, so later searches add it to the keywords. It
        // then filters allProducts, sorts the result in the current order and shows it.
        typePopWindow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView adapter, View v, int position, long id) {
                typePopWindow.dismiss();
                String brand = brands.get(position).toString();
                currentBrand = brand;
                List data = getMerchantsProductsFromBrand(brand);
                insertSort(data, priceOrderByDesc);
                explorerGoodsAdapter.setMdatas(data);
                explorerGoodsAdapter.notifyDatas();
            }
        });

        ayListView
                = (AyListView)findViewById(mainLayout,
                        ResourceRegistry.getResourceId("R.id.choose_tirekind_list"));
        // The header is added before any adapter is set on this list, which older Android versions
        // require.
        ayListView.addHeaderView(kindsHead);

        goodsListView
                = (RefreshListView)findViewById(mainLayout,
                        ResourceRegistry
                                .getResourceId("R.id.choose_tirekind_goodslist"));
        explorerGoodsAdapter = new ExplorerGoodsAdapter();
        explorerGoodsAdapter.setMdatas(allProducts);
        goodsListView.setAdapter(explorerGoodsAdapter);
        // Subtracts the header count and reads from mDatas, so a tap maps to the row shown even
        // when a brand filter is on.
        goodsListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                parent.setSelected(true);
                MerchantsProduct product = (MerchantsProduct)explorerGoodsAdapter.mDatas
                        .get(position - goodsListView.getHeaderViewsCount());
                DalratorProductInfoActivity.goToThisProductInfoActivity(currentActivity,
                        transaction.getTransactionId() + "商品信息", product, null, null, 0, 0,
                        function);
            }
        });

        goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // With no saved sizes the size list gets no adapter and customTitle shows a prompt.
        // Otherwise the adapter and the tap handler are installed.
        if (selectKinds.size() == 0) {
            customTitle.setText("在首页选择车型后将自动匹配轮胎类型");
        } else {
            customTitle.setText("搜索其他型号");
            kindAdapter = new TireKindAdapter();
            ayListView.setAdapter(kindAdapter);

            ayListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, View view, int position,
                        long id) {
                    // position 0 is the header view
                    int index = position - ayListView.getHeaderViewsCount();
                    if (index < 0) {
                        return;
                    }
                    parent.setSelected(true);
                    String currentKindStr = (String)selectKinds.get(index);
                    initKeyWords(currentKindStr);
                    getCategoryData(currentKindStr, -1);
                }
            });
        }

    }

    /**
     * Stores a car record built from the item's fields, marked as selected, when the item's type
     * is "100064". It then asks SaveLocalCarInfo.getSelectCars to pick from the stored list;
     * selectCar stays null when that list is empty.
     */
    private void initSelectCar() {
        // a car model picked in the brand/series/model tree becomes the chosen car
        if (item != null && "100064".equals(item.getType())) {
            SaveLocalCarInfo car = new SaveLocalCarInfo();
            car.carItemTypeitemId = item.getItemId();
            car.carMainTypeitemId = item.getParentId();
            car.mainName = item.getSubtitle();
            car.childName = item.getTitle();
            car.kinds = item.getOption2();
            car.pailiang = item.getOption3();
            car.productionYear = item.getOption4();
            car.isSelect = true;
            SaveLocalCarInfo.addNewCarInfo(car, context);
        }
        List carList = SaveLocalCarInfo.getLocalCarsList(context);
        if (carList.size() > 0) {
            selectCar = SaveLocalCarInfo.getSelectCars(carList);
        }
    }

    /**
     * Reuses and clears the list so repeated calls don't pile up entries. Only the whole string is
     * trimmed, not each part: "205/55R16;215/60R16" gives two entries.
     */
    private void getSearchGoodsType() {
        if (selectKinds == null)
            selectKinds = new ArrayList();
        else
            selectKinds.clear();
        if (selectCar != null) {
            String kindsStr = selectCar.kinds == null ? null : selectCar.kinds.trim();
            AyLog.d("getCategoryData", "kindsStr => " + kindsStr);
            if (kindsStr != null && !kindsStr.equals("")) {
                for (String string : kindsStr.split(";")) {
                    selectKinds.add(string);
                }
            }
        }
    }

    /**
     * Builds "size;轮胎", followed by ";brand" when a brand other than "全部" is set. For example
     * "205/55R16" with no brand gives "205/55R16;轮胎"; a null size leaves out the first part.
     */
    private void initKeyWords(String currentKindStr) {
        StringBuffer sb0 = new StringBuffer();
        if (null != currentKindStr)
            sb0.append(currentKindStr + ";");
        sb0.append("轮胎");

        if (null != currentBrand && !"".equals(currentBrand)
                && !"全部".equals(currentBrand))
            sb0.append(";" + currentBrand);

        keyWords = sb0.toString();
    }

    /**
     * Last brand picked in the popup; null until the first pick.
     */
    String currentBrand;

    /**
     * refreshCout -1 marks a fresh search. In the callback, values up to 0 replace allProducts and
     * positive values append to it. The results arrive later in onPost.
     */
    final void getCategoryData(String currentKindStr, int refreshCout) {
        initKeyWords(currentKindStr);

        mt = new MerchantsTask(context, transaction.getTransactionId() + "", 7,
                keyWords, refreshCout);
        if (refreshCout == -1)
            mt.hideDialog(false);
        else
            mt.hideDialog(true);
        mt.setMerchantsDataListener(new DalratorPlatformDataListener() {

            @Override
            public void onPost(Context context, int accessKey, Object state, Object obj) {
                String json = null;
                if (obj instanceof CategoryProductPageBean) {
                    CategoryProductPageBean bean = ((CategoryProductPageBean)obj);
                    json = bean.getJson();
                    int totalCount = bean.getTotalProducts();
                    int pageSize = bean.getPageSize();
                    int totalPageCount;
                    // Ceiling division for the page count: 25 products at 10 per page gives 3, and
                    // 20 gives 2. One page or fewer hides the list footer.
                    if (totalCount % pageSize == 0)
                        totalPageCount = totalCount / pageSize;
                    else
                        totalPageCount = totalCount / pageSize + 1;
                    if (totalPageCount <= 1) goodsListView.hideFooterView();
                    goodsListView.onRefreshComplete();
                }

                // When the page JSON has no "options" key, or obj is not a page bean, the payload
                // comes from the task state's toString instead.
                String options = json == null ? null : getGoodsStr(json);
                if (options == null) {
                    MerchantsNetworkLambAdapter productAdapter = (MerchantsNetworkLambAdapter)state;
                    options = productAdapter.toString();
                }

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A payload that is not JSON returns early, leaving the lists and their visibility
                // unchanged.
                if (jsonObj == null)
                    return;

                // Products are read only for access key 1. Other keys still reach the visibility
                // step below with the existing allProducts.
                if (1 == accessKey) {
                    MerchantsProductsLambAdapter productAdapter = new MerchantsProductsLambAdapter(
                            jsonObj);
                    List mdatas = new ArrayList();
                    for (int i = 0; i < productAdapter.getCount(); i++) {
                        mdatas.add(productAdapter.get(i));
                    }
                    if (refreshCout <= 0)
                        allProducts.clear();
                    allProducts.addAll(mdatas);
                }

                // Any product shows the goods list and hides the size list. The adapter is pointed
                // back at allProducts in the order received, which drops any brand filter and
                // price sort. With no products the size list comes back.
                if (allProducts != null && allProducts.size() > 0) {
                    goodsListView.hideFooterView();
                    goodsListView.setVisibility(View.VISIBLE);
                    ayListView.setVisibility(View.GONE);
                    explorerGoodsAdapter.setMdatas(allProducts);
                    explorerGoodsAdapter.notifyDataSetChanged();
                } else {
                    ayListView.setVisibility(View.VISIBLE);
                    goodsListView.setVisibility(View.GONE);
                }

            }
        });
        mt.execute();
    }

    /**
     * Returns the "options" value, or null when the key is missing or the text is not JSON.
     */
    final String getGoodsStr(String jsonStr) {
        String options = null;
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("options")) {
                options = json.getString("options");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Sizes are fixed at construction: a 1080 screen gives an icon width of 270, a minimum height
     * of 216 and a padding of 18.
     */
    class ExplorerGoodsAdapter extends BaseAdapter {

        List mDatas;

        int iconWidth;
        int minIconHeight;
        LinearLayout.LayoutParams minIconP;
        LinearLayout.LayoutParams currentIconP;
        int layoutPad;

        public ExplorerGoodsAdapter() {
            iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
            minIconHeight = iconWidth * 4 / 5;
            minIconP = new LinearLayout.LayoutParams(iconWidth, minIconHeight);
            minIconP.gravity = Gravity.CENTER;
            layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        }

        public void setMdatas(List mdatas) {
            this.mDatas = mdatas;
        }

        public void notifyDatas() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reads mDatas directly, so setMdatas must run before the adapter is attached, as it
            // does in initMainLayout.
            return mDatas.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns the position itself; the tap handler reads mDatas instead.
            return index;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder mvh;
            // Only new rows are inflated and styled. Recycled rows reuse their holder, so every
            // value below is set again on each call.
            if (convertView == null) {
                mvh = new MyViewHolder();
                convertView = View.inflate(context, ResourceRegistry
                        .getResourceId("R.layout.choose_tirekind_goods_item"), null);
                convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
                mvh.siv
                        = (SpotliveImageView)convertView
                                .findViewById(ResourceRegistry
                                        .getResourceId("R.id.goods_item_icon"));
                mvh.name
                        = (TextView)convertView.findViewById(ResourceRegistry
                                .getResourceId("R.id.goods_item_name"));
                mvh.desc
                        = (TextView)convertView.findViewById(ResourceRegistry
                                .getResourceId("R.id.goods_item_desc"));
                mvh.currentPrice
                        = (TextView)convertView.findViewById(ResourceRegistry.
                                getResourceId("R.id.goods_item_price"));
                mvh.yuanjia
                        = (TextView)convertView.findViewById(ResourceRegistry.
                                getResourceId("R.id.goods_item_price_yuanjia"));
                mvh.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                        | Paint.ANTI_ALIAS_FLAG);

                mvh.name.setTextSize(txtSize);
                mvh.desc.setTextSize(txtSize - 2);
                mvh.currentPrice.setTextSize(txtSize);
                mvh.currentPrice.setTextColor(ThemeColors.colorBrick);
                mvh.name.setLines(2);
                mvh.desc.setSingleLine();
                convertView
                        .setBackgroundResource(ResourceRegistry
                                .getResourceId("R.drawable.listview_bg_item"));
                convertView.setTag(mvh);
            } else {
                mvh = (MyViewHolder)convertView.getTag();
            }

            MerchantsProduct menuItem = (MerchantsProduct)mDatas.get(position);
            String name = menuItem.getName();
            mvh.name.setVisibility(View.VISIBLE);
            mvh.name.setText(name);

            String price = "";
            String yuanjia = "";
            MerchantsBasePrice mainPrice = menuItem.getPricing().getDefaultPrice();
            if (mainPrice != null) {
                price = "¥" + mainPrice.price;
                // A retail price of zero shows the fixed text "¥0.0".
                if (mainPrice.manufacturerRetailPrice - 0 == 0) {
                    yuanjia = "¥0.0";
                } else {
                    yuanjia = "¥" + mainPrice.manufacturerRetailPrice;
                }
            } else {
                // With no default price a placeholder shows and yuanjia stays empty, so it is
                // hidden. Price is never empty after this step, so the price view is always made
                // visible.
                price = "未设置";
            }
            if (!price.equals("")) {
                mvh.currentPrice.setVisibility(View.VISIBLE);
                mvh.currentPrice.setText(price);
            }
            if (!yuanjia.equals("")) {
                mvh.yuanjia.setVisibility(View.VISIBLE);
                mvh.yuanjia.setText(yuanjia);
            } else {
                mvh.yuanjia.setVisibility(View.GONE);
            }

            MerchantsImage i = null;
            List<MerchantsImage> photos = menuItem.getProductImgs();
            // Only the first product image is shown.
            if (photos.size() > 0)
                i = photos.get(0);

            if (i != null) {
                int iconH = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(
                        iconWidth, i).getHeight();
                // The image height is scaled to iconWidth. Anything shorter than the minimum uses
                // the shared minimum params; taller images get their own params.
                if (iconH < minIconHeight) {
                    mvh.siv.setLayoutParams(minIconP);
                } else {
                    currentIconP = new LinearLayout.LayoutParams(iconWidth, iconH);
                    mvh.siv.setLayoutParams(currentIconP);
                }

                // The image state is kept in the holder and passed along with the URL to the image
                // view.
                mvh.pis = MousekeTools.getImagePis(i.id + "", "0",
                        DalratorConfSetting.backGroundImageSize, "pimgthumb",
                        "0_0");

                String imageUrl = MousekeTools.makeMerchantsImageUrl(i, mvh.pis);

                AyLog.d("SearchGoodsAdapter", imageUrl);
                mvh.siv.setImageUrl("true", imageUrl, mvh.pis, null,
                        DalratorConfSetting.defaultFallbackResource);
            } else {
                mvh.siv.setImageResource(DalratorConfSetting.defaultFallbackResource);
            }

            return convertView;
        }
    }

    /**
     * Cached child views of one goods row, stored as the row's tag.
     */
    class MyViewHolder {

        SpotliveImageView siv;
        TextView name;
        TextView desc;
        TextView currentPrice;
        TextView yuanjia;
        PostImageState pis;
    }

    /**
     * Shows each saved size as one centered TextView, with padding of 1/45 of the screen width
     * (1080 → 24).
     */
    class TireKindAdapter extends BaseAdapter {

        int textSize = DalratorConfSetting.window_title_txtsize - 1;
        int pad;

        public TireKindAdapter() {
            pad = SpotliveTabBarRootActivity.getScreenWidth() / 45;
        }

        @Override
        public int getCount() {
            return selectKinds.size();
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                vh.kind = new TextView(context);
                vh.kind.setGravity(Gravity.CENTER_HORIZONTAL);
                convertView = vh.kind;
                vh.kind.setPadding(pad, pad, pad, pad);
                vh.kind.setTextSize(textSize);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }
            vh.kind.setText((String)selectKinds.get(position));

            return convertView;
        }
    }

    class ViewHolder {

        TextView kind;
    }

    /**
     * Wheel adapter shared by the three fields. Each field tap swaps its array, so setCurrentArray
     * must run before the wheel asks for the count or the items.
     */
    class TireAttrAdapter extends AbstractWheelTextAdapter {

        protected TireAttrAdapter(Context context) {
            super(context, ResourceRegistry.getResourceId("R.layout.choose_tire_attr"),
                    0);
            setItemTextResource(ResourceRegistry.getResourceId("R.id.tire_attr"));
        }

        String[] currentArray;

        public void setCurrentArray(String[] currentArray) {
            this.currentArray = currentArray;
        }

        /**
         * The text comes from currentArray here, not from getItemText, and is restyled every time
         * a row is built.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tv = (TextView)view.findViewById(ResourceRegistry
                    .getResourceId("R.id.tire_attr"));
            tv.setTextColor(ThemeColors.colorSlateGray);
            tv.setTextSize(txtSize + 2);
            tv.setText(currentArray[index]);
            return view;
        }

        @Override
        public int getItemsCount() {
            return currentArray.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

    }

}
