/*
 * Shows a vertical list under a slide header, where each row pairs a full-width square cover image
 * with a horizontal strip of that row's other child items. setAndStart registers the module on the
 * transaction and attaches the list, and notifyMacro then loads the transaction's items and binds
 * them through Macro2MainAdapter. For each row, that adapter loads the row item's own children,
 * shows the first one as the cover and passes the list to a Macro2ItemAdapter kept per holder,
 * which drops that first entry. A tap on the cover or on a strip cell calls displayNextLevel with
 * that item's id, parent, type, option and layout, gated by AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.horizontallistview.AbsHorizontalListView;
import com.dalrator.sdk.ui.view.horizontallistview.AdapterView;
import com.dalrator.sdk.ui.view.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class StreamWayModule extends SpotliveModule implements
        NotifyMacroDataInterface {
    /**
     * Rows last loaded for the transaction; Macro2MainAdapter keeps its own reference to the same
     * list.
     */
    List showBrooklynItems;
    Macro2MainAdapter macro2MainAdapter;
    boolean hasMountUseAsMacro = false;

    /**
     * The list and its zero-padded slide header are built here, but the header is only added to
     * the list in setAndStart.
     */
    public StreamWayModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        slideViewModule.hideBottomLine();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The slide is shown and its layout hidden before the transaction is stored and
        // super.setAndStart runs.
        showSlide();
        hideSlidelayout();
        // Registers this module as the transaction's macro interface, which is how notifyMacro,
        // and so notifyListAdapter, can be reached.
        transaction.setMacroInterface(this);
        transaction.setUseAsMacro("3");
        this.transaction = transaction;
        super.setAndStart(this.transaction);
        // The list joins currentLayout only after super.setAndStart has run, and the slide module
        // then becomes its first, non-item row.
        currentLayout.addView(listView, params);
        listView.addHeaderView(slideViewModule);
    }

    @Override
    public void updateList() {
        super.updateList();
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls only swap in the
     * new list and call notifyDataSetChanged, so the list keeps the same adapter instance.
     */
    private void notifyListAdapter() {
        // Available items to shown
        showBrooklynItems = MousekeTools.getShowItems(
                transaction.getTransactionId(), 0, 1);
        AyLog.d("MacroBrookly", "size --> " + showBrooklynItems.size());
        if (macro2MainAdapter == null) {
            macro2MainAdapter = new Macro2MainAdapter(showBrooklynItems);
            listView.setAdapter(macro2MainAdapter);
        } else {
            macro2MainAdapter.showBrooklynItems = showBrooklynItems;
            macro2MainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyMacro() {
        notifyListAdapter();
    }

    /**
     * Feeds one row's horizontal strip. It holds the row's child items minus the first one, which
     * the row already shows as its cover.
     */
    class Macro2ItemAdapter extends BaseAdapter {
        List items = new ArrayList();
        /**
         * Each cell is a third of the screen width; for example, 1080 pixels gives cells 360
         * pixels wide.
         */
        int w = SpotliveTabBarRootActivity.dm.widthPixels / 3;
        AbsHorizontalListView.LayoutParams params_item = new AbsHorizontalListView.LayoutParams(w,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        Long itemId;

        public Macro2ItemAdapter() {
        }
        
        /**
         * The caller's list is kept by reference and its first element is removed in place. The
         * row's item click listener reads that same list, so strip position p maps straight to
         * showItems.get(p) after the removal.
         */
        public void setItems(List items) {
            this.items = items;
            if (items.size() > 0)
                items.remove(0);
            // Adjust height for all children
            if (this.items.size() > 0) {
                // All cells share one height, taken from the first remaining item's display size
                // at width w. If only the cover existed, params_item keeps its WRAP_CONTENT
                // height.
                Item item = (Item) this.items.get(0);
                BitmapDisplaySize bds = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(w, item);
                int h = bds.getHeight();
                params_item = new AbsHorizontalListView.LayoutParams(w, h);
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns the position rather than the Item; getView reads items directly.
         */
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
                convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.macro2_h_listview_item"), null);
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.macro2_h_list_item_img"));
                convertView.setBackgroundDrawable(new ColorDrawable(0));
                // params_item is applied only when a cell view is first inflated, so a recycled
                // cell keeps the size it was given then.
                convertView.setLayoutParams(params_item);
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            final Item item = (Item) items.get(position);
            holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1", DalratorConfSetting.backGroundImageSize, "mosaic", "0_0");
            // Only the width is fixed for the strip image; its height is passed as 0, and no
            // fallback resource is given to setImageUrl.
            BitmapDisplaySize bds = new BitmapDisplaySize();
            bds.setWidth(w);
            bds.setHeight(0);
            String imageUrl = MousekeTools.makeImageUrl(parentItem,
                    item.getTime(), holder.pis);
            AyLog.d("水平List", "imageUrl-->" + imageUrl);
            holder.spotliveImageView.setImageUrl(item.getImage(), imageUrl, holder.pis, bds, null, false);
            return convertView;
        }
    }

    /**
     * Binds one row per transaction item: a square cover from the item's first child, plus a
     * horizontal strip of its remaining children.
     */
    class Macro2MainAdapter extends BaseAdapter {
        int image_w = SpotliveTabBarRootActivity.dm.widthPixels;
        /**
         * The cover is square at full screen width; for example, 1080 by 1080 pixels, with a 1
         * pixel bottom margin set in the constructor.
         */
        int image_h = image_w;
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(image_w, image_h);
        /**
         * MATCH_PARENT width and WRAP_CONTENT height, centred by the gravity set in the
         * constructor.
         */
        LinearLayout.LayoutParams params_horizontalListView = new LinearLayout.LayoutParams(-1, -2);
        List showBrooklynItems;
        int titleSize;

        public Macro2MainAdapter(List showBrooklynItems) {
            params_horizontalListView.gravity = Gravity.CENTER;
            params_layout.bottomMargin = 1;
            titleSize = (int) MousekeTools.getRightSize(15, 12, 18);
            this.showBrooklynItems = showBrooklynItems;
        }

        @Override
        public int getCount() {
            return showBrooklynItems == null ? 0 : showBrooklynItems.size();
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
                convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.macro2_item_layout"), null);
                holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.macro2_item_title"));
                holder.txt_subTitle = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.macro2_item_subTitle"));
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.macro2_item_main_img"));
                holder.spotliveImageView.setLayoutParams(params_layout);
                holder.horizontalListView = (HorizontalListView) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.macro2_item_other_img_list"));
                holder.horizontalListView.setLayoutParams(params_horizontalListView);
                // Title and subtitle are hidden once at inflation and never filled in this
                // adapter.
                holder.txt_title.setVisibility(View.GONE);
                holder.txt_subTitle.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            Item item = (Item) showBrooklynItems.get(position);
            // Children are loaded again on every bind, so showItems is a fresh list each time a
            // row is shown.
            final List showItems = MousekeTools.getShowItems(
                    item.getItemId(), 0, 1);
            if (showItems.size() > 0) {
                // The first child is the cover. Its reference is captured before setItems removes
                // it from showItems below, so the cover click still opens it.
                final Item item_cover = (Item) showItems.get(0);
                AyLog.d("notifyListAdapter", "note1-->" + item_cover.getTitle());
                holder.pis = MousekeTools.getImagePis("" + item_cover.getItemId(), "0", DalratorConfSetting.backGroundImageSize, "wallpaper", "0_0");
                BitmapDisplaySize bds = new BitmapDisplaySize();
                bds.setWidth(image_w);
                bds.setHeight(image_h);
                String imageUrl = MousekeTools.makeImageUrl(parentItem,
                        item_cover.getTime(), holder.pis);
                holder.spotliveImageView.setVisibility(View.VISIBLE);
                holder.spotliveImageView.setEnabled(true);
                holder.spotliveImageView.setImageUrl(item_cover.getImage(),
                        imageUrl, holder.pis, bds,
                        DalratorConfSetting.defaultFallbackResource, true);
                holder.spotliveImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AvoidDoubleClick.clickAble()) {
                                    displayNextLevel(item_cover.getItemId(), item_cover.getParentId(),
                                            item_cover.getType(), item_cover.getOption1(), item_cover.getSpotLayout());
                                }
                            }
                        });
            } else {
                // With no children, the cover is cleared of its click listener and made INVISIBLE,
                // so it still takes up its space in a recycled row.
                holder.spotliveImageView.setOnClickListener(null);
                holder.spotliveImageView.setVisibility(View.INVISIBLE);
            }
            // A recycled row reuses the strip adapter stored in its holder. setItems runs on both
            // paths, so the strip never shows the cover again.
            if (holder.baseAdapter == null) {
                holder.baseAdapter = new Macro2ItemAdapter();
                ((Macro2ItemAdapter) holder.baseAdapter).setItems(showItems);
                holder.horizontalListView.setAdapter(holder.baseAdapter);
            } else {
                ((Macro2ItemAdapter) holder.baseAdapter).setItems(showItems);
                ((Macro2ItemAdapter) holder.baseAdapter).notifyDataSetChanged();
            }
            // The listener is replaced on every bind so that it captures this row's showItems and
            // not a recycled row's list.
            holder.horizontalListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View v,
                                int position, long id) {
                            if (AvoidDoubleClick.clickAble()) {
                                // showItems has already lost its cover entry, so strip position 0
                                // is the row's second child.
                                final Item item = (Item) showItems
                                        .get(position);
                                displayNextLevel(item.getItemId(), item.getParentId(), item.getType(),
                                        item.getOption1(), item.getSpotLayout());
                            }
                        }
                    });
            return convertView;
        }
    }

}
