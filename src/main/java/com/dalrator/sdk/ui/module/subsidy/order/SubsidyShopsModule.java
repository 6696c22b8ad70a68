/*
 * Lists installation shops for a subsidy order and lets the user pick one. setAndStart builds a
 * list with its adapter, then starts SearchAsyncTask, which posts a proximity-ordered merchant
 * search built from the static idSet and tagSet. On the UI thread the response is parsed into
 * Merchants. Each becomes a SubsidyShop with address, coordinates, per-tag service prices and a
 * total priced from the current shopping cart. Tapping a row whose address and telephone are
 * non-empty stores the shop and its merchant in static fields and pops the activity stack.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_MerchantsSearch;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class SubsidyShopsModule extends SpotliveModule {

    /**
     * Static search inputs, shared by every instance; getShops reads them and ayRecycle resets
     * them to the empty literal.
     */
    public static String idSet = "";
    public static String tagSet = "";

    /**
     * shops holds the display rows built by initShops; nearShops is the ordered merchant list they
     * were built from, and the click handler reads it at the row's position.
     */
    List shops;
    List nearShops;

    SearchAsyncTask asyncTask;

    SubsidyShopsAdapter shopsAdapter;

    /**
     * Static result of a row tap, written just before the activity stack is popped.
     */
    public static SubsidyShop selectShop;
    public static Merchants selectMerchants;

    /**
     * Base text size for rows, two below the window title size; each view subtracts a further one
     * or three from it.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 2;

    public SubsidyShopsModule(Context context) {
        super(context);

        listView = new RefreshListView(context);

        if (shops == null) {
            shops = new ArrayList();
        } else {
            shops.clear();
        }

    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("安装门店");
        initMainLayout();
        getShops();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();

        idSet = "";
        tagSet = "";
    }

    private void getShops() {
        // Compares each set with the empty literal by reference, so after ayRecycle assigns that
        // literal no search starts and no progress dialog appears.
        if (idSet != "" && tagSet != "") {
            asyncTask = new SearchAsyncTask(context, idSet, tagSet, "proximity");
            asyncTask.execute();
        }
    }

    private void checkHasShops() {
        if (shops.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc("没有合适的安装门店");
        }
    }

    /**
     * Runs on the UI thread from onPostExecute and appends one SubsidyShop per merchant, in the
     * order getMerchantsByOrder returns them. Each merchant needs at least one address and one
     * tagged product, and every cart tag must be priced. Otherwise an exception reaches
     * onPostExecute's catch, rows added so far stay in shops, and neither the adapter nor the
     * no-data layout is updated.
     */
    private void initShops(String shopsStr) {
        List shopsJA = Merchants.getMerchantsFromJsonArray(shopsStr);

        nearShops = Merchants.getMerchantsByOrder(shopsJA);

        int length = nearShops.size();

        for (int i = 0; i < length; i++) {

            SubsidyShop subsidyShop = new SubsidyShop();
            Merchants merchants = (Merchants) nearShops.get(i);

            // Only the first address is used; an empty address list throws here.
            MerchantsAddress address = (MerchantsAddress) merchants.getAddressesList().get(0);

            subsidyShop.shopName = merchants.getName();
            subsidyShop.id = merchants.getId();

            if (address != null) {
                subsidyShop.address = address.streetAddress;
                subsidyShop.tel = address.contactTelephone;

                // Coordinates that can't be parsed fall back to 0
                double lat = 0;
                double lon = 0;
                // If the latitude parses but the longitude does not, the parsed latitude is kept
                // and only the longitude stays 0.
                try {
                    lat = Double.parseDouble(address.latitude);
                    lon = Double.parseDouble(address.longitude);
                } catch (Exception e) {
                }
                subsidyShop.lat = lat;
                subsidyShop.lon = lon;
            }

            // Keys come from a HashMap, so the order of the per-service price rows is not fixed
            // from one response to the next.
            Map TagPrice = getTagMoneyMap(merchants);
            Iterator mapIterator = TagPrice.keySet().iterator();

            List serviceNamePrices = new ArrayList();

            while (mapIterator.hasNext()) {

                String name = (String)mapIterator.next();
                ServiceNamePrice namePrice = new ServiceNamePrice();
                namePrice.name = name;
                namePrice.price = (Double) TagPrice.get(name);
                serviceNamePrices.add(namePrice);
            }

            subsidyShop.setNamePrices(serviceNamePrices);

            subsidyShop.price = getAllMoney(merchants,TagPrice);

            // The shop's tag is taken from its first tagged product only.
            subsidyShop.tag = ((MerchantsProduct) merchants.getTaggedProducts().get(0)).getTag();

            List images = merchants.getImages();

            // Only the first image supplies the thumbnail id and timestamp; with no images these
            // fields are left as SubsidyShop sets them.
            if(images.size() >0){
                subsidyShop.imgId = ((MerchantsImage)images.get(0)).id;
                subsidyShop.modifyTime = ((MerchantsImage)images.get(0)).ts;
            }

            shops.add(subsidyShop);
        }

        AyLog.d("安装门店","shops => " + shops.size());

        // The adapter is notified before the no-data layout is toggled, so both reflect the same
        // shops list.
        shopsAdapter.notifyDataSetChanged();

        checkHasShops();

    }

    /**
     * Maps each product tag to its default price; if two products share a tag, the later one in
     * the list wins.
     */
    private Map getTagMoneyMap(Merchants merchants) {
        List lists = merchants.getTaggedProducts();
        Map map = new HashMap();
        for (MerchantsProduct product: (List<MerchantsProduct>)lists) {
            map.put(product.getTag(), product.getPricing().getDefaultPrice().price);
        }
        return map;
    }

    /**
     * Sums count times this shop's price for every cart item. For example, 2 items tagged A at 50
     * and 1 tagged B at 30 give 2*50 + 1*30 = 130. A cart tag missing from TagPrice yields null,
     * and unboxing it throws NullPointerException.
     */
    private double getAllMoney(Merchants merchants, Map TagPrice) {

        double price = 0;

        List goods = ShoppingPeople.shoppingPeople.getBuyShops();

        for(Goods buyGoods : (List<Goods>)goods)
        {
            double count = buyGoods.getGoodsNum();
            String serverTag = buyGoods.getServiceTag();

            double serverPrice = (Double)TagPrice.get(serverTag);

            price = price + count * serverPrice;
        }

        return price;
    }

    private void initMainLayout() {
        // currentLayout and params come from SpotliveModule; the list fills the module's main
        // layout.
        currentLayout.addView(listView, params);

        shopsAdapter = new SubsidyShopsAdapter();
        listView.setAdapter(shopsAdapter);
    }

    /**
     * Reads the engine's last known location on every call and parses its string coordinates. A
     * non-numeric value throws NumberFormatException. AMapUtils returns the straight-line distance
     * in metres, divided here by 1000; for example, 2500 m becomes 2.5 before checkDouble formats
     * it and "km" is appended. A shop whose coordinates fell back to 0 is measured to the point
     * 0,0.
     */
    private String getDistanceToSaleAddress(double lat, double lon) {
        SpotLiveEngine engine = SpotLiveEngine.instance;

        GpsLocation gpsLocation = engine.readLastKnownLocation();

        String currentLon = gpsLocation.getLongitude();
        String currentLat = gpsLocation.getLatitude();

        double currentLonD = Double.parseDouble(currentLon);
        double currentLatD = Double.parseDouble(currentLat);

        LatLng currentL = new LatLng(currentLatD, currentLonD);
        LatLng saleL = new LatLng(lat, lon);

        float distance = AMapUtils.calculateLineDistance(currentL, saleL);

        float showDis = distance / 1000;

        return MousekeTools.checkDouble(Double.valueOf(showDis)) + "km";
    }

    /**
     * Shared by both adapters. PriceListAdapter reuses address for the service name and price for
     * its amount, leaving the other fields unset.
     */
    class ViewHolder{
        SpotliveImageView icon;
        TextView shopName;
        TextView address;
        TextView tel;
        TextView price;
        TextView distance;
        AyListView priceList;
        PriceListAdapter listAdapter;
        PostImageState pis;
    }

    class SubsidyShopsAdapter extends BaseAdapter {

        /**
         * One square size, a quarter of the screen width, shared by every row icon; a
         * 1080-pixel-wide screen gives 270 by 270.
         */
        LinearLayout.LayoutParams iconP;

        public SubsidyShopsAdapter() {
            int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            int width = screenWidth / 4;
            iconP = new LinearLayout.LayoutParams(width, width);
        }

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int i) {
            return shops.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            // A new view is inflated, bound and styled once. A recycled view brings its holder
            // through the tag and keeps those settings, so only content is rebound below.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, ResourceRegistry.getResourceId("R.layout.subsidy_shop_item"), null);

                holder.icon = (SpotliveImageView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_icon"));
                holder.address = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_address"));
                holder.tel = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_tel"));
                holder.price = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_phone"));
                holder.priceList = (AyListView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_service_pricelist"));
                holder.shopName = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_name"));
                holder.distance = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_distance"));

                holder.priceList.setEnabled(false);

                holder.icon.setLayoutParams(iconP);

                holder.address.setTextColor(ThemeColors.colorSlateGray);
                holder.tel.setTextColor(ThemeColors.colorSlateGray);
                holder.price.setTextColor(ThemeColors.colorBrick);
                holder.shopName.setTextColor(ThemeColors.colorSlateGray);
                holder.distance.setTextColor(ThemeColors.colorSlateGray);

                holder.shopName.setTextSize(txtSize - 1);
                holder.address.setTextSize(txtSize - 3);
                holder.tel.setTextSize(txtSize - 3);
                holder.price.setTextSize(txtSize - 3);
                holder.distance.setTextSize(txtSize - 3);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final SubsidyShop shop = (SubsidyShop) shops.get(position);

            // The distance is recomputed on every bind, so scrolling back to a row reads the
            // current location again.
            holder.distance.setText(getDistanceToSaleAddress(shop.lat, shop.lon));
            String shopName = shop.shopName;

            // The literal text "null" is treated like an empty name and hides the view.
            if (!shopName.equals("") && !shopName.equals("null")) {
                holder.shopName.setVisibility(View.VISIBLE);
                holder.shopName.setText(shopName);
            } else {
                holder.shopName.setVisibility(View.GONE);
            }

            String address = shop.address;
            if (!address.equals("") && !address.equals("null")) {
                address = "地址 : " + address;
            } else {
                address = "商家暂未设置地址";
            }
            holder.address.setText(address);

            String tel = shop.tel;
            if (!tel.equals("") && !tel.equals("null")) {
                tel = "电话 : " + tel;
            } else {
                tel = "商家暂未设置联系电话";
            }
            holder.tel.setText(tel);

            // Java's double-to-string gives the total one decimal at least; for example, 130 shows
            // as "¥130.0".
            holder.price.setText("总服务费 : ¥" + shop.price);

            // Both branches set the icon so that a recycled view never keeps the previous row's
            // image.
            if(shop.imgId != null){
                holder.pis = MousekeTools.getImagePis(shop.imgId + "", "0", DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
                String url = MousekeTools.makeMerchantsImageUrl("", holder.pis);

                holder.icon.setImageUrl("true",url , holder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            }
            else{
                holder.icon.setImageResource(DalratorConfSetting.defaultFallbackResource);
            }

            // A new listener is attached on every bind. It captures this row's shop and position,
            // so a recycled view selects its current row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Selection needs a non-null, non-empty address and telephone. This differs
                    // from the display check, which also treats the text "null" as missing.
                    if(shop.address != null && !"".equals(shop.address) && shop.tel != null && !"".equals(shop.tel)){

                        selectShop = shop;
                        // Relies on shops and nearShops sharing the same index for the same
                        // merchant.
                        selectMerchants = (Merchants) nearShops.get(position);
                        // Popping the current screen returns the choice to whatever reads the
                        // static selection fields.
                        ActivityStack.removeLast();
                    }
                    else{
                        Toast.makeText(context,"当前门店信息不完整,建议不选择",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A fresh price-list adapter is built on each bind, because the recycled view may have
            // shown another shop's services.
            holder.listAdapter = new PriceListAdapter(shop.getNamePrices());
            holder.priceList.setAdapter(holder.listAdapter);

            return view;
        }
    }

    /**
     * Feeds the disabled inner list with one row per ServiceNamePrice of a shop.
     */
    class PriceListAdapter extends BaseAdapter {

        List namePrices;

        public PriceListAdapter(List namePrices) {
            this.namePrices = namePrices;
        }

        @Override
        public int getCount() {
            return namePrices.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the ServiceNamePrice at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (view == null) {
                view = View.inflate(context, ResourceRegistry.getResourceId("R.layout.subsidy_shop_item_price"), null);
                holder = new ViewHolder();

                holder.address = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_pirce_name"));
                holder.price = (TextView) view.findViewById(ResourceRegistry.getResourceId("R.id.subsidy_shop_item_pirce_value"));

                holder.address.setTextSize(txtSize - 3);
                holder.price.setTextSize(txtSize - 3);

                holder.address.setTextColor(ThemeColors.colorSlateGray);
                holder.price.setTextColor(ThemeColors.colorBrick);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ServiceNamePrice namePrice = (ServiceNamePrice) namePrices.get(i);

            String address = namePrice.name;
            holder.address.setText(address);


            // The price uses Java's double-to-string form; for example, 50 shows as "¥50.0".
            holder.price.setText("¥" + namePrice.price);

            return view;
        }
    }

    class ServiceNamePrice{
        public String name;
        public double price;
    }

    /**
     * Its own idSet and tagSet fields shadow the module's static ones and keep the values passed
     * in at construction.
     */
    class SearchAsyncTask extends AsyncTask<String, Void, AyResponse> {

        CustomProgressDialog progressDialog;

        Req_MerchantsSearch req_Search;

        String keyWords;
        String idSet;
        String tagSet;
        String type;

        Context context;

        public SearchAsyncTask(Context context, String idSet, String tagSet, String type) {
            this.context = context;
            this.type = type;
            this.idSet = idSet;
            this.tagSet = tagSet;
        }

        @Override
        protected AyResponse doInBackground(String... strings) {

            HttpPost httpPost = new HttpPost(DalratorConfSetting.CR_Search_URL);
            req_Search = new Req_MerchantsSearch(idSet, tagSet, type);
            req_Search.processHttpParams(httpPost, null);

            AyResponse response = MousekeTools.sendRequest(httpPost, context);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(context, 0);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(AyResponse ayResponse) {
            super.onPostExecute(ayResponse);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // A null response or any parse failure is only logged. The list then stays unchanged
            // and the no-data layout is not updated.
            try {
                String str = ayResponse.getContent();
                initShops(str);
            }
            catch (Exception e) {
                AyLog.d("安装门店", "e => " + e.getMessage());
            }
        }
    }
}
