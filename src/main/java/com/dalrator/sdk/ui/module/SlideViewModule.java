/*
 * Builds a banner slideshow that pages through either merchant images or slide items parsed from a
 * parent item's JSON, inside a layout inflated from a named resource. setAndStart is the entry
 * point: it rebuilds the inner layout, works out the banner height from the first entry at screen
 * width, reports it to an optional listener, and then creates the FlingGallery with its adapter
 * and page-indicator dots. The showNewGoodsBanner flag selects the data source for every later
 * step, including the adapter's count and image URLs. startTimer and stopTimer pause and resume
 * paging through the galleryIsStarted flag, which setSlideLayout also sets.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.broker.media.DisplayCanvasInterface;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorBgLayoutInterface;
import com.dalrator.sdk.ui.stage.protocole.ImageInterface;
import com.dalrator.sdk.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the canvas and background host for a transaction; the two canvas callbacks near the end
 * are empty, so its work is done through setAndStart and the timer methods.
 */
public class SlideViewModule extends RelativeLayout implements
        DisplayCanvasInterface, DalratorBgLayoutInterface,ImageInterface {
    /**
     * Supplies the transaction and parent ids used to look up the parent item; it is set in
     * setAndStart, so setSlideItems must not run before that call.
     */
    private AyTransaction transaction;

    private RelativeLayout layout;

    /**
     * Replaced by a new instance on every creatGallery call; the timer methods act only on the
     * latest one.
     */
    private FlingGallery gallery;
    private RelativeLayout.LayoutParams params;
    //是否已添加幻灯片layout，用于在多次加载时，幻灯片可能已经存在
    boolean hasAddSlideLayout=false;
    /**
     * In item mode this is cached after the first load, so later reloads reuse the first height
     * and do not notify the height listener again; merchant mode recreates it on every load.
     */
    private BitmapDisplaySize bitmapDisplaySize;
    private BaseAdapter slideAdapter;
    private LinearLayout linearLayout;

    /**
     * Raw lists, holding Item or MerchantsImage objects and cast on read; which one is read
     * depends on showNewGoodsBanner.
     */
    List slideItems;
    List merchantsImages;
    Item parentItem;

    /**
     * Starts as true, so startTimer does nothing until stopTimer has run at least once.
     */
    private boolean galleryIsStarted = true;
    /**
     * When true, an empty slide list hides the inner layout and makes showSlideView return false.
     */
    private boolean canHideSlide = false;
    LinearLayout index_layout;

    /**
     * Receives the computed banner height in pixels, derived from the first image scaled to screen
     * width.
     */
    public interface SlideViewHeightListener{
            public void afterGetSlideViewHeight(int height);
    }

    /**
     * Told whether the slideshow has entries once setSlideLayout has counted them.
     */
    public interface AfterLoadAllSlideDateListener{
        public void hideSlide();
        public void showSlide();
    }
    private SlideViewHeightListener heightListener;
    AfterLoadAllSlideDateListener allSlideDateListener;
    Context context;

    public SlideViewModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor stores the context and sets a 15 px bottom padding; the attribute-set
     * constructor leaves context null until setAndStart supplies it.
     */
    public SlideViewModule(Context context) {
        super(context);
        this.context = context;
        setPadding(0, 0, 0, 15);
    }

    /**
     * Setting the list also switches the module to merchant mode; nothing shown here switches it
     * back.
     */
    public void setMerchantsImages(List merchantsImages){
        this.merchantsImages = merchantsImages;
        showNewGoodsBanner = true;
    }

    /**
     * 得到高度
     */
    public void setSlideViewHeightListener(SlideViewHeightListener heightListener){
        this.heightListener = heightListener;
    }

    public void setBottomPadding(int bottom){
        setPadding(0, 0, 0, bottom);
    }

    // 启动轮播
    @Override
    public void startTimer() {
        // Acts only after a stop; with a single entry, flipping is started and then stopped again
        // at once, and the flag stays false, so a lone slide never cycles.
        if (null != gallery && !galleryIsStarted) {
            gallery.startFlipping();
            if(slideItems!=null&&slideItems.size()==1||merchantsImages!=null&&merchantsImages.size()==1){  
                gallery.stopFlipping();
            }else{
                galleryIsStarted = true;
            }
        }
    }

    // 停止轮播
    @Override
    public void stopTimer() {
        // The flag guard makes repeated stop calls harmless.
        if (null != gallery && galleryIsStarted) {
            gallery.stopFlipping();
            galleryIsStarted = false;
        }
    }

    boolean hideBottomLine = false;
    public void hideBottomLine() {
        hideBottomLine = true;
    }

    @Override
    public void setAndStart(AyTransaction transaction, Context context) {
        this.transaction = transaction;
        this.context = context;

        // In merchant mode the parent item is not needed, because merchant image URLs are built
        // without it.
        if (!showNewGoodsBanner) {
            parentItem = MousekeTools.getItemFromItemId(
                    transaction.getTransactionId(),
                    transaction.getParentId());
        }

        // On reload, the previous inflated layout is removed first, so at most one slide layout is
        // ever attached.
        if (hasAddSlideLayout) {
            stopTimer();
            removeView(layout);
            hasAddSlideLayout = false;
        }
        // A fresh layout is inflated on each call, so the dots, gallery and bottom line always
        // belong to the current load.
        layout = (RelativeLayout) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.slide_module"), null);
        if(hideBottomLine){
            hideBmLine();
        }

        linearLayout = (LinearLayout) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.viewFlingLayout"));

        index_layout = (LinearLayout) layout
                .findViewById(ResourceRegistry.getResourceId("R.id.sildeIndexLayout"));

        if (showNewGoodsBanner) {
            // An empty list returns before the new layout is attached, so the module shows
            // nothing.
            if(merchantsImages==null||merchantsImages.size()==0){
                hideBmLine();
                return;
            }
            //加入动态的高度
            bitmapDisplaySize = new BitmapDisplaySize();
            // The banner height comes from the first merchant image scaled to the full screen
            // width; for example, a 2:1 image on a 1080 px screen gives a height of about 540.
            int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            int dynamicHeight = MousekeTools
                    .getBitmapDisplaySizeFromMerchantsImageAndWidth(
                            screenWidth, (MerchantsImage) merchantsImages.get(0)).getHeight();
            bitmapDisplaySize.setWidth(screenWidth);
            bitmapDisplaySize.setHeight(0);

            if(heightListener!=null){
                heightListener.afterGetSlideViewHeight(dynamicHeight);
            }

            AyLog.d("Banner高度", "banner 高度 =>"+dynamicHeight);
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, dynamicHeight);
            layout.setLayoutParams(params);
            // This is always true here, since the block above has just cleared the flag.
            if(!hasAddSlideLayout){
                addView(
                        layout,
                        new RelativeLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                hasAddSlideLayout=true;
            }
            creatGallery(dynamicHeight);
            showBmLine();
        } else {
            // 这里要用Item以获取图片的宽高，用于设置banner高度，以符合幻灯片
            slideItems = setSlideItems();
            // If parsing yields no type 15 entries, the method stops here with an empty view.
            if (slideItems == null || slideItems.size() == 0) {
                hideBmLine();
                return;
            }

            // A cached size from an earlier load keeps its height; only the first load measures
            // the first item.
            int dynamicHeight = bitmapDisplaySize == null ? 0 : bitmapDisplaySize.getHeight();
            if(bitmapDisplaySize==null){
                bitmapDisplaySize = new BitmapDisplaySize();
                int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
                dynamicHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
                        screenWidth, (Item) slideItems.get(0)).getHeight();

                bitmapDisplaySize.setWidth(screenWidth);
                bitmapDisplaySize.setHeight(dynamicHeight);

                if(heightListener!=null){
                    heightListener.afterGetSlideViewHeight(dynamicHeight);
                }
            }

            // The same params object is later reused by creatGallery to size the gallery, so both
            // use dynamicHeight.
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, dynamicHeight);

            layout.setLayoutParams(params);
            
            if(!hasAddSlideLayout){
                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                addView(layout, adLayoutParams);
                
                hasAddSlideLayout=true;
            }
            
            creatGallery(dynamicHeight);
            showBmLine();
        }
    }

    /**
     * Looks up the divider inside the current inflated layout, so it has to run after the inflate.
     */
    private void hideBmLine(){
        layout.findViewById(ResourceRegistry.getResourceId("R.id.slide_bottom_line")).setVisibility(GONE);
    }

    private void showBmLine(){
        // A bottom line hidden through hideBottomLine stays hidden on every reload.
        if(!hideBottomLine){
            layout.findViewById(ResourceRegistry.getResourceId("R.id.slide_bottom_line")).setVisibility(VISIBLE);
        }
    }

    // 创建幻灯片广播
    private void creatGallery(final int dynamicHeight) {
        // The override moves the highlight dot: on page 2 of 3, the third dot gets slide_current
        // and the other two get slide_other.
        gallery = new FlingGallery(context, 8000) {
            @Override
            protected void setCurrentPageNumber(int index) {
                count = index_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (i == index)
                        ((ImageView) index_layout.getChildAt(i))
                                .setImageResource(ResourceRegistry.getResourceId("R.drawable.slide_current"));
                    else
                        ((ImageView) index_layout.getChildAt(i))
                                .setImageResource(ResourceRegistry.getResourceId("R.drawable.slide_other"));
                }
            }
        };
        // Must run after the gallery exists, because it hands the items to it and may start
        // flipping; in merchant mode the passed list is ignored.
        setSlideLayout(slideItems);

        // The adapter reads the mode flag and the lists on every call, so replacing a list without
        // calling setAndStart again changes what is read without a rebuild.
        slideAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return showNewGoodsBanner ? merchantsImages.size() : slideItems
                        .size();
            }

            @Override
            public Object getItem(int index) {
                // Returns the position itself; callers get no data object from the adapter.
                return index;
            }

            @Override
            public long getItemId(int index) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                SingleItemModuleViewHolder holder;
                View view = convertView;
                // Recycled views keep their holder in the tag, so an ImageViewDisplayHandler is
                // reused instead of being created for each page.
                if (convertView == null) {
                    holder = new SingleItemModuleViewHolder();
                    holder.imageViewDisplayHandler = new ImageViewDisplayHandler(context);
                    holder.imageViewDisplayHandler.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));

                    view = holder.imageViewDisplayHandler;
                    holder.imageViewDisplayHandler
                            .setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setTag(holder);
                } else {
                    holder = (SingleItemModuleViewHolder) view
                            .getTag();
                }

                // Merchant images use the image id and the "pimg" kind; slide items use the item
                // id, the "flyer" kind, the parent item and the item's timestamp to build the URL.
                if (showNewGoodsBanner) {
                    MerchantsImage image = (MerchantsImage) merchantsImages
                            .get(position);
                    PostImageState imagePis = MousekeTools.getImagePis(
                            image.id, "1",
                            DalratorConfSetting.backGroundImageSize, "pimg",
                            "0_0");
                    holder.imageViewDisplayHandler.setImageUrl(String.valueOf(true),
                            MousekeTools.makeMerchantsImageUrl(image, imagePis), imagePis, null, null, true);
                } else {
                    Item singleItem = (Item) slideItems.get(position);

                    PostImageState imagePis = MousekeTools.getImagePis(""
                            + singleItem.getItemId(), "1", DalratorConfSetting.backGroundImageSize, "flyer",
                            "0_0");
                    holder.imageViewDisplayHandler.setImageUrl(singleItem.getImage(), MousekeTools.makeImageUrl(
                            parentItem, singleItem.getTime(),imagePis), imagePis, null, null, true);
                }

                return view;
            }
        };
        // The gallery is added with the shared params, so it fills the width at the banner height.
        gallery.setBaseAdapter(slideAdapter);
        linearLayout.addView(gallery, params);
    }

    /**
     * This stays true unless an empty list was loaded while canHideSlide was set.
     */
    boolean hideSlide = true;

    /**
     * Returns false only after the layout was hidden for having no slides.
     */
    public boolean showSlideView(){
        return hideSlide;
    }

    public void setAfterLoadAllSlideDateListener(AfterLoadAllSlideDateListener allListener){
        this.allSlideDateListener = allListener;
    }

    // 设置幻灯片区域
    private void setSlideLayout(List items) {
        int size;

        // In item mode, a null list leaves out dots, listener calls and the timer flag entirely.
        if (!showNewGoodsBanner) {
            if (null == items) {
                return;
            }
            size = items.size();
            gallery.setSlideItems(items);
        } else {
            size = merchantsImages.size();
        }

        // The dot count always matches the entry count, so zero entries leave the indicator empty.
        addDian(size);
        if (size == 0) {
            if(allSlideDateListener!=null){
                allSlideDateListener.hideSlide();
            }
            
            if(canHideSlide){
                hideSlide = false;
                layout.setVisibility(View.GONE);
            }
        } else {
            if (size > 0){
                if(allSlideDateListener!=null){
                    allSlideDateListener.showSlide();
                }
                
                // Automatic paging starts only with two or more entries.
                if (size > 1) {
                    gallery.startFlipping();
                    gallery.setAutoStart(true);
                }
            }

            // This is set even for a single entry, which keeps startTimer from acting until
            // stopTimer runs.
            galleryIsStarted = true;
        }
    }

    /**
     * Rebuilds the indicator with one dot per entry and the first dot marked as current, matching
     * the gallery's start page.
     */
    private void addDian(int dtCount) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Clearing first means repeated loads do not pile up extra dots.
        index_layout.removeAllViews();
        for (int i = 0; i < dtCount; i++) {
            ImageView imageView = new ImageView(context);
            LayoutParams p = new LayoutParams(5, 5);

            imageView.setLayoutParams(p);
            imageView.setPadding(3, 3, 3, 3);

            index_layout.addView(imageView, params);
            // Only the first dot starts highlighted; setCurrentPageNumber moves the highlight
            // later.
            if (i == 0)
                imageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.slide_current"));
            else
                imageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.slide_other"));
        }
    }

    @Override
    public void animateTransition() {
    }

    int count;

    @Override
    public void addToCanvas(ImageViewDisplayHandler bitmapHandler, Long requestItemId,
                            String path, String postfix, BitmapDisplaySize displaySize) {
    }
    /**
     * Public, so callers can also switch modes directly; the adapter and setAndStart read it on
     * every call.
     */
    public boolean showNewGoodsBanner = false;

    public void setCanHideSilde(boolean isFalse){
        this.canHideSlide = isFalse;
    }

    /**
     * Counts parsed slide items only; it returns 0 before any item-mode load.
     */
    @Override
    public int getBgSizeFromTransaction() {
        if(slideItems!=null)
        return slideItems.size();
        
        return 0;
    }

    /**
     * Parses the parent item's tapImg JSON array into new Item objects and keeps only those whose
     * type is "15".
     */
    private List setSlideItems() {

        List slideItems = new ArrayList();

        // A local lookup separate from the parentItem field; the field set in setAndStart is the
        // one used for image URLs.
        Item parentItem = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(),
                transaction.getParentId());

        // A missing parent gives an empty list, which the caller treats as nothing to show.
        if (parentItem == null) {
            return slideItems;
        }

        String tapImg = parentItem.getTapImg();
        // Blank, empty or literal "null" text is treated as having no slides.
        if (tapImg != null && !"".equals(tapImg) && !"null".equals(tapImg)) {
            JSONArray jsonItems;
            try {
                jsonItems = new JSONArray(tapImg);
                int iJsonItemsLength = jsonItems.length();
                for (int i = 0; i < iJsonItemsLength; i++) {
                    // Entries that are not JSON objects are skipped instead of ending the loop.
                    JSONObject jsonItem = jsonItems.optJSONObject(i);
                    if (jsonItem == null) {
                        continue;
                    }
                    Item item = new Item();
                    if (jsonItem.has("item_id")) {
                        // getLong and getString throw JSONException for unusable values, and that
                        // ends the whole parse; items already added are kept.
                        item.setItemId(jsonItem.getLong("item_id"));
                    }
                    if (jsonItem.has("screen_dpi")) {
                        item.setScreen_dpi(jsonItem.getString("screen_dpi"));
                    }
                    if (jsonItem.has("timestamp")) {
                        item.setTime(jsonItem.getString("timestamp"));
                    }
                    if (jsonItem.has("title")) {
                        item.setTitle(jsonItem.getString("title"));
                    }

                    if (jsonItem.has("type")) {
                        item.setType(jsonItem.getString("type"));
                    }
                    if (jsonItem.has("options")) {
                        item.setOptions(jsonItem.getString("options"));
                    }

                    // 当前item必须是幻灯片的item（type为15）
                    if ("15".equals(item.getType())) {
                        slideItems.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // An empty list here is a normal result meaning no slides.
        return slideItems;
    }

}
