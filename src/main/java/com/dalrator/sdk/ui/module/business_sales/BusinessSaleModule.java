/*
 * Shows one merchant's detail screen as a single list. The list header holds the merchant's name,
 * label, nearest address, business hours, icon and action links. Each list row is one of the
 * merchant's categories, drawn as a nested list of that category's products with prices and a pay
 * button. setAndStart builds the layout, starts a MerchantsTask for the static merchantsId and
 * creates the UI handler. When the task succeeds, the first parsed merchant is stored in
 * currentMerchants and an update message is sent. updateUi then fills the header and installs a
 * fresh category adapter. Header click handlers read currentMerchants and the nearest address that
 * updateUi chose.
 */
package com.dalrator.sdk.ui.module.business_sales;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家优惠模块
 * <p/>
 * 商家优惠模块包括两层，一层为所有分类的列表，二层为商家优惠列表
 */
public class BusinessSaleModule extends SpotliveModule {

    /**
     * Static and shared by every instance, and read only when getMerchantsData builds the task, so
     * it must hold the wanted merchant's id before setAndStart runs.
     */
    public static String merchantsId;
    ListView businessListView;
    LinearLayout headView;
    /**
     * Stays null until the task's onSuccess finds at least one merchant. navigation and the
     * introduction link check for null, but updateUi and the adapters read it as already set.
     */
    Merchants currentMerchants;
    UpdateUiHandler updateUiHandler;
    BusinessMainAdapter businessMainAdapter;

    SpotliveImageView head_icon;
    TextView head_name, head_rating_title, head_rating_value, head_customer, head_certification;
    TextView head_state, head_time, head_address, head_navigation, head_phone, head_Introduction;

    LinearLayout.LayoutParams head_icon_p;
    /**
     * One fifteenth of the screen width, used as the square bounds of the phone and introduction
     * icons; a 1080-pixel-wide screen gives 72.
     */
    int drawableSize;

    public BusinessSaleModule(Context c) {
        super(c);
        businessListView = new ListView(c);
        drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();

        // The header icon is a square one sixth of the screen width, so a 1080-pixel screen gives
        // a 180 by 180 icon.
        int allw = screenWidth / 6;
        head_icon_p = new LinearLayout.LayoutParams(allw, allw);

    }

    MerchantsTask merchantsTask;

    private void getMerchantsData() {
        // The listener is attached before execute so that the task's callbacks reach this module;
        // onStart and onFailed do nothing, so a failed load leaves the header empty.
        merchantsTask = new MerchantsTask(context, merchantsId, 4, null, -1);
        merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // The result string is reduced by MerchantsFragment.getMerchantsJsonStr and parsed
                // into a list, and only the first merchant is used. An empty list leaves the
                // screen and title unchanged. The views are filled through updateUiHandler rather
                // than directly from this callback.
                List<Merchants> arrayList = Merchants.getMerchants(MerchantsFragment
                        .getMerchantsJsonStr(result));
                if (arrayList.size() > 0) {
                    currentMerchants = arrayList.get(0);
                    titleName = currentMerchants.getName();
                    setTitle(titleName);
                    updateUiHandler.sendUpdateUiMsg();
                }
            }

            @Override
            public void onFailed() {
            }
        });
        merchantsTask.execute();
    }

    @Override
    public void setAndStart(AyTransaction transction) {

        // parentItem is looked up from the transaction's id and parent id.
        this.transaction = transction;
        parentItem = MousekeTools.getItemFromItemId(transction.getTransactionId(),
                transction.getParentId());

        // The layout is built first so that the header views exist before updateUi writes to them.
        // Then the data request starts, and then the handler that onSuccess posts to is created.
        initMainLayout();
        getMerchantsData();
        initUpdateUiHandler();

    }

    private void initUpdateUiHandler() {
        updateUiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
            @Override
            public void onUpdateUi() {
                updateUi();

            }
        });

    }

    // 距离最近的商家地址，电话按钮也使用它
    MerchantsAddress address = null;

    final void updateUi() {
        head_name.setText(currentMerchants.getName());

        // The label goes into the certification line.
        List<MerchantsAddress> addressesList = currentMerchants.getAddressesList();

        head_certification.setText(currentMerchants.getLable());

        // A single address is taken as is. With several, the loop keeps the one with the smallest
        // distance from MerchantsTool.getIntDistanceToSaleAddress, and distance 0 marks that none
        // is kept yet. For distances 500, 200 and 800, the 500 address is kept first, 200 replaces
        // it, and 800 does not, so the 200 address wins.
        if (addressesList != null && addressesList.size() > 0) {
            int size = addressesList.size();
            if (size == 1) {
                address = addressesList.get(0);
            } else {

                int distance = 0, t;
                MerchantsAddress maddress = null, ad = null;
                for (int i = 0; i < size; i++) {
                    ad = addressesList.get(i);
                    t = MerchantsTool.getIntDistanceToSaleAddress(ad);
                    if (distance == 0 || distance > t) {
                        distance = t;
                        maddress = ad;
                    }
                }
                address = maddress;
            }

        }

        // With no address, the state and hours lines are hidden, while the address text keeps
        // whatever it held.
        if (address != null) {
            head_state.setVisibility(View.VISIBLE);
            head_time.setVisibility(View.VISIBLE);
            head_address.setText(address.streetAddress == null ? "暂无" : address.streetAddress);
            // mbh is read as four strings: morning start and end, then afternoon start and end. A
            // pair with either end "-1" is shown as 暂无. For example,
            // {"08:00","12:00","-1","18:00"} gives 上午:08:00-12:00 下午:暂无.
            String mbh[] = MerchantsAddress.getBusinessHours(address);
            head_state.setText(MerchantsFragment.getBusinessMFState(mbh));
            String h, h1;
            h = (!mbh[0].equals("-1") && !mbh[1].equals("-1")) ? mbh[0] + "-" + mbh[1] : "暂无";
            h1 = (!mbh[2].equals("-1") && !mbh[3].equals("-1")) ? mbh[2] + "-" + mbh[3] : "暂无";
            head_time.setText("上午:" + h + " 下午:" + h1);
        } else {
            head_state.setVisibility(View.GONE);
            head_time.setVisibility(View.GONE);
        }

        // The first merchant image becomes the header icon, loaded as a thumbnail through a
        // PostImageState with the default fallback resource. With no images, the fallback is shown
        // directly.
        List<MerchantsImage> merchantsImages = currentMerchants.getImages();
        MerchantsImage defaultIcon = merchantsImages.size() > 0 ? merchantsImages.get(0) : null;
        if (defaultIcon != null) {
            PostImageState pis = MousekeTools.getImagePis(defaultIcon.id + "", "0",
                    DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
            String url = MousekeTools.makeMerchantsImageUrl(defaultIcon, pis);
            head_icon.setImageUrl("true", url, pis, null,
                    DalratorConfSetting.defaultFallbackResource);
        } else {
            head_icon.setImageResource(DalratorConfSetting.defaultFallbackResource);
        }

        // A new adapter is built on every update, because BusinessMainAdapter reads the categories
        // from currentMerchants only in its constructor.
        businessMainAdapter = new BusinessMainAdapter();

        businessListView.setAdapter(businessMainAdapter);

    }

    /**
     * Navigates to the first address in the list, not to the nearest one chosen in updateUi. Both
     * coordinates must be non-null, and Double.parseDouble throws NumberFormatException on text
     * that is not a number. Latitude is passed before longitude.
     */
    final void navigation() {// 导航
        if (currentMerchants == null) {
            return;
        }
        List<MerchantsAddress> addressesList = currentMerchants.getAddressesList();
        if (addressesList != null && addressesList.size() != 0) {
            MerchantsAddress merchantsAddress = addressesList.get(0);
            String longitude = merchantsAddress.longitude;
            String latitude = merchantsAddress.latitude;
            if (longitude != null && latitude != null) {
                double longitude_d = Double.parseDouble(longitude);
                double latitude_d = Double.parseDouble(latitude);
                MapNaviTools.startNavi(context, latitude_d, longitude_d);
            }
        }
    }

    private void initMainLayout() {
        // The list fills currentLayout using the inherited params.
        currentLayout.addView(businessListView, params);

        // A gray divider at alpha 25 of 255 (about a tenth opaque) is drawn as tall as the scaled
        // size 16. The transparent selector hides the press highlight on rows.
        int Padding = (int) MousekeTools.getRightSize(16, 0, 0);

        Drawable d = new ColorDrawable(android.graphics.Color.GRAY);
        d.setAlpha(25);
        businessListView.setDivider(d);
        businessListView.setDividerHeight(Padding);
        Drawable sel = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        businessListView.setSelector(sel);

        // The header is added here, before updateUi sets the first adapter, which older ListView
        // versions require for addHeaderView.
        initHeadView();
        businessListView.addHeaderView(headView);
    }

    /**
     * Field initializers run after the superclass constructor, so currentTxtSize is read once it
     * is set there. Subtitles are two smaller; for example, 16 gives 14.
     */
    private int txtSize_title = currentTxtSize;
    private int txtSize_subtitle = txtSize_title - 2;

    private void initHeadView() {

        // Header layout and view ids are looked up by resource name through ResourceRegistry
        // rather than through a generated R class.
        headView = (LinearLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.business_details_head"), null);

        head_icon = (SpotliveImageView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_icon"));
        head_name = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_name"));
        head_rating_title = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_rating_title"));
        head_rating_value = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_rating_value"));
        head_customer = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_rating_customer"));
        head_state = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_state"));
        head_time = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_time"));
        head_certification = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_certification"));
        head_address = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_address"));
        head_navigation = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_navigation"));
        head_phone = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_phone"));
        // setCompoundDrawables draws with the bounds as given, so each icon is sized to
        // drawableSize before it is attached.
        Drawable head_phone_draw = getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.phone_marchants"));
        head_phone_draw.setBounds(0, 0, drawableSize, drawableSize);
        head_phone.setCompoundDrawables(head_phone_draw, null, null, null);
        head_Introduction = (TextView) findViewById(headView,
                ResourceRegistry.getResourceId("R.id.business_details_head_Introduction"));
        Drawable head_Introduction_draw = getResources().getDrawable(
                ResourceRegistry.getResourceId("R.drawable.short_desc_marchants"));
        head_Introduction_draw.setBounds(0, 0, drawableSize, drawableSize);
        head_Introduction.setCompoundDrawables(head_Introduction_draw, null, null, null);
        head_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation();
            }
        });

        head_state.setBackgroundColor(ThemeColors.colorOrange);
        head_name.setTextColor(ThemeColors.colorGray);
        head_rating_title.setTextColor(ThemeColors.colorGray);
        head_rating_value.setTextColor(ThemeColors.colorGray);
        head_customer.setTextColor(ThemeColors.colorBlue);
        head_state.setTextColor(ThemeColors.colorWhite);
        head_time.setTextColor(ThemeColors.colorGray);
        head_certification.setTextColor(ThemeColors.colorOrange);
        head_address.setTextColor(ThemeColors.colorGray);
        head_navigation.setTextColor(ThemeColors.colorGray);
        head_phone.setTextColor(ThemeColors.colorBlue);
        head_Introduction.setTextColor(ThemeColors.colorBlue);

        head_name.setTextSize(txtSize_title);
        head_rating_title.setTextSize(txtSize_subtitle);
        head_rating_value.setTextSize(txtSize_subtitle);
        head_customer.setTextSize(txtSize_title);
        // The state badge text is one step smaller than the subtitles and drawn white on orange.
        head_state.setTextSize(txtSize_subtitle - 1);
        head_time.setTextSize(txtSize_subtitle);
        head_certification.setTextSize(txtSize_subtitle);
        head_address.setTextSize(txtSize_subtitle);
        head_navigation.setTextSize(txtSize_title);
        head_phone.setTextSize(txtSize_title);
        head_Introduction.setTextSize(txtSize_title);

        head_icon.setLayoutParams(head_icon_p);
        head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Clicks pass through AvoidDoubleClick first. A user who is not logged in is sent to
        // LoginUiActivity with loginFromClickBtn set. A logged-in user opens the rating flow for
        // currentMerchants.
        head_customer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AvoidDoubleClick.clickAble()) {
                    if (!DalratorLoginAdapter.hasLogin()) {
                        Intent intent = new Intent();
                        LoginUiActivity.loginFromClickBtn = true;
                        intent.setClass(context, LoginUiActivity.class);
                        context.startActivity(intent);
                    } else {
                        RateTools.evaluation(context, currentMerchants);
                    }
                }

            }
        });

        // Uses the nearest address kept by updateUi. Before data loads, or when that address has
        // no telephone, a toast is shown instead of a call.
        head_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (address != null && address.contactTelephone != null) {
                    DalratorConfSetting.call(address.contactTelephone, context);
                } else {

                    toast("未设置联系电话");

                }
            }

        });

        // The page id is passed through the static HtmlDescModule.uid before the next screen
        // opens. A null id, an empty string or the literal text "null" shows a dialog instead.
        head_Introduction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentMerchants == null) {
                    return;
                }
                HtmlDescModule.uid = currentMerchants.getHtmlPageUID();
                if (HtmlDescModule.uid == null || HtmlDescModule.uid.equals("")
                        || HtmlDescModule.uid.equals("null")) {
                    AyDialog dialog = new AyDialog(context);
                    dialog.show("温馨提示", "暂无详描");
                } else {
                    MousekeTools.displayNextUi(null, null, 100071, "", null,
                            SpotLiveEngine.userInfo, context);

                }

            }
        });

    }

    /**
     * Short-duration toast on the module's context.
     */
    final void toast(String rs) {

        Toast.makeText(context, rs, Toast.LENGTH_SHORT).show();
    }

    // 以服务类型商品单件加入购买列表后进入下一界面
    final void payForShopSoon(Goods goods) {
        // Null goods are ignored. Otherwise the quantity is forced to 1 and the goods are tagged
        // as a service item before being added as a single purchase, and then the next screen is
        // shown.
        if (goods != null) {
            goods.setGoodsNum(1);
            goods.setServiceTag("服务类型商品");
            ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
            MousekeTools.displayNextUi(null, null, 100033, "", null, SpotLiveEngine.userInfo,
                    context);
        }
    }

    // 一层的适配器
    class BusinessMainAdapter extends BaseAdapter {
        /**
         * Category icons are one fifteenth of the screen width on each side.
         */
        LinearLayout.LayoutParams iconParams;
        List<MerchantsCategory> categories;

        public BusinessMainAdapter() {
            int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
            iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            // Starts as an empty list so getCount returns 0 when no merchant is loaded; otherwise
            // it holds the merchant's own category list.
            categories = new ArrayList<MerchantsCategory>();

            if (currentMerchants != null) {
                categories = currentMerchants.getCategories();
            }
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no stable ids are offered.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainViewHolder holder;
            // A new row is a whole AyListView with an inflated header for the category icon and
            // name. Its holder, including the row's own BusinessItemAdapter, is kept in the tag so
            // that recycled rows reuse both.
            if (convertView == null) {
                holder = new MainViewHolder();
                holder.listView = new AyListView(context);

                holder.headView = (LinearLayout) View
                        .inflate(
                                context,
                                ResourceRegistry
                                        .getResourceId("R.layout.business_details_item_head"),
                                null);
                holder.headView.setBackgroundColor(ThemeColors.colorWhite);
                // The header is added once, when the row is created, before the nested list gets
                // its adapter.
                holder.listView.addHeaderView(holder.headView);
                holder.head_icon = (SpotliveImageView) holder.headView
                        .findViewById(ResourceRegistry
                                .getResourceId("R.id.business_details_item_head_icon"));
                holder.head_icon.setLayoutParams(iconParams);
                holder.head_name = (TextView) holder.headView.findViewById(ResourceRegistry
                        .getResourceId("R.id.business_details_item_head_title"));
                // Long category names stay on one line and end with an ellipsis.
                holder.head_name.setSingleLine();
                holder.head_name.setEllipsize(TextUtils.TruncateAt.END);
                holder.head_name.setTextSize(txtSize_title);
                holder.itemAdapter = new BusinessItemAdapter();

                convertView = holder.listView;
                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder) convertView.getTag();
            }
            MerchantsCategory merchantsCategory = categories.get(position);
            holder.head_name.setText(merchantsCategory.getName());

            // The first category image, if any, is loaded as a thumbnail; otherwise the fallback
            // resource is shown.
            MerchantsImage defaultIcon = merchantsCategory.getCategoryImgs().size() > 0 ? merchantsCategory
                    .getCategoryImgs().get(0) : null;
            if (null != defaultIcon) {
                holder.pis = MousekeTools.getImagePis(defaultIcon.id, "0",
                        DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
                String url = MousekeTools.makeMerchantsImageUrl(defaultIcon, holder.pis);
                holder.head_icon.setImageUrl("true", url, holder.pis, null,
                        DalratorConfSetting.defaultFallbackResource);
            } else {
                holder.head_icon.setImageResource(DalratorConfSetting.defaultFallbackResource);
            }
            // The row's item adapter receives this category's products when the list is non-null.
            // setAdapter is called on every bind so the nested list re-reads its count.
            List<MerchantsProduct> products = merchantsCategory.getProducts();
            if (null != products) {
                holder.itemAdapter.setMainItem(products);
            }
            holder.listView.setAdapter(holder.itemAdapter);

            return convertView;
        }

    }

    // 二层的适配器
    class BusinessItemAdapter extends BaseAdapter {
        /**
         * Holds the caller's list reference as given to setMainItem; it starts empty so getCount
         * is 0 before the first call.
         */
        List<MerchantsProduct> products;

        public BusinessItemAdapter() {
            products = new ArrayList<MerchantsProduct>();
        }

        public void setMainItem(List<MerchantsProduct> items) {
            this.products = items;
        }

        @Override
        public int getCount() {
            return products.size();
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

            // Product views are inflated once and their holder is kept in the tag, so text sizes,
            // colors and button styling are applied only when a view is created.
            ItemViewHolder holder;
            if (null == convertView) {
                holder = new ItemViewHolder();
                convertView = View
                        .inflate(
                                context,
                                ResourceRegistry
                                        .getResourceId("R.layout.business_item_list_item"), null);
                holder.title = (TextView) convertView.findViewById(ResourceRegistry
                        .getResourceId("R.id.business_item_list_item_title"));
                holder.subtitle = (TextView) convertView.findViewById(ResourceRegistry
                        .getResourceId("R.id.business_item_list_item_subtitle"));
                holder.price_current = (TextView) convertView.findViewById(ResourceRegistry
                        .getResourceId("R.id.business_item_list_item_price"));
                holder.price_old = (TextView) convertView.findViewById(ResourceRegistry
                        .getResourceId("R.id.business_item_list_item_price_old"));
                // setFlags replaces all paint flags, so strike-through and anti-aliasing are both
                // set together.
                holder.price_old.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中划线
                holder.pay = (AyButton) convertView.findViewById(ResourceRegistry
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
                // The pay button gets unselected and selected backgrounds plus white and orange
                // text colors.
                holder.pay.setBackGroundResource(
                        ResourceRegistry.getResourceId("R.drawable.upload_info_unselect"),
                        ResourceRegistry.getResourceId("R.drawable.upload_info_select"),
                        ThemeColors.colorWhite, ThemeColors.colorOrange);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final MerchantsProduct product = products.get(position);
            holder.title.setText(product.getName());
            holder.subtitle.setText(product.getShortDescription());

            String price_, price_old;
            // Any exception while reading the pricing chain, such as a missing pricing or default
            // price, shows 暂无 and hides the old price. A price of 99 shows as "¥99".
            try {
                price_ = "¥" + product.getPricing().getDefaultPrice().price;
                price_old = "¥" + product.getPricing().getDefaultPrice().manufacturerRetailPrice;
            } catch (Exception e) {
                price_ = "暂无";
                price_old = null;
            }

            holder.price_current.setText(price_);
            if (null != price_old) {
                holder.price_old.setVisibility(View.VISIBLE);
                holder.price_old.setText(price_old);
            } else {
                holder.price_old.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so that each captures the product of the
            // current position, since recycled views would otherwise act on an earlier product.
            holder.pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pay converts the product to Goods and buys one unit straight away, skipping
                    // the detail screen.
                    payForShopSoon(MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product,
                            null));
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The product is handed over through the static
                    // MerchantsGoodsDetailsModule.merchantsProduct before the detail screen opens,
                    // so it must be set first.
                    MerchantsGoodsDetailsModule.merchantsProduct = product;
                    MousekeTools.displayNextUi(null, null, 100065, "", null, SpotLiveEngine.userInfo,
                            context);
                }
            });

            return convertView;
        }

    }

    /**
     * Holder for a category row: the nested list, its header views, the item adapter and the last
     * image state used for the icon.
     */
    static class MainViewHolder {
        AyListView listView;
        LinearLayout headView;
        PostImageState pis;
        SpotliveImageView head_icon;
        TextView head_name;
        BusinessItemAdapter itemAdapter;
    }

    /**
     * Holder for one product row's text views and pay button.
     */
    static class ItemViewHolder {
        TextView title;
        TextView subtitle;
        TextView price_current, price_old;
        AyButton pay;
    }
}
