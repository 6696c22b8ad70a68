/*
 * Shows a transaction's items as an image grid under a slide module and opens the next level when
 * a cell is tapped. setAndStart builds the grid and its adapter. The adapter and the click
 * listener both read items from SpotLiveEngine.spotliveModelHandler by transaction and position
 * rather than keeping a list, so updateList only has to notify the adapter.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;

public class SubwayModule extends SpotliveModule {
    DalratorGridView gridview;
    MosaicAdapter adapter;

    /**
     * Drops the grid reference after the base cleanup; the adapter field is left as it is.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        if (gridview != null) {
            gridview = null;
        }
    }

    /**
     * The slide module is created here, so it already exists when setAndStart adds it.
     */
    public SubwayModule(Context context) {
        super(context);
        slideViewModule = new SlideViewModule(context);
    }

    @Override
    public void updateList() {
        // The base refresh runs first, then the grid redraws; adapter is null until setAndStart,
        // so an earlier call only does the base refresh.
        super.updateList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        showSlide();
        gridview = (DalratorGridView) View.inflate(context, ResourceRegistry
                .getResourceId("R.layout.mosaic_gridview"), null);
        // Column width is a third of the screen width less 70 dp; 1080 px at density 3 gives (1080
        // - 210) / 3 = 290 px.
        int cheight = (SpotliveTabBarRootActivity.getScreenWidth() - DensityUtil
                .dip2px(context, 70)) / 3;
        gridview.setColumnWidth(cheight);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉拖动时默认出现的蓝色的底。
        // The slide sits above the grid in hasSlideCurrentLayout at full width and its own height.
        hasSlideCurrentLayout.addView(slideViewModule, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        hasSlideCurrentLayout.addView(gridview, params);
        adapter = new MosaicAdapter(context);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // Position is used as it is because the grid has no header views; the item
                    // goes into the inherited item field before navigating.
                    item = (Item) SpotLiveEngine.spotliveModelHandler
                            .getItemAtPosition(transaction, position);
                    displayNextLevel(item.getItemId(), item.getParentId(), item
                            .getType(), item.getOption1(), item.getSpotLayout());
                }
            }
        });
    }

    
    class MosaicAdapter extends BaseAdapter {

        Context context;
        int count;

        public MosaicAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Read from the model handler on each call, so the count matches what getView and the
            // click listener fetch.
            count = SpotLiveEngine.spotliveModelHandler
                    .getItemIdListSize(transaction);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder = null;
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                int mosaicItemView = ResourceRegistry
                        .getResourceId("R.layout.mosaic_gridview_item");
                convertView = View.inflate(context, mosaicItemView, null);
                int itemImage = ResourceRegistry
                        .getResourceId("R.id.ItemImage");
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(itemImage);
                holder.txt_title = (TextView) convertView
                        .findViewById(ResourceRegistry.getResourceId("R.id.ItemText"));
                // Titles are hidden once when the cell is inflated, so recycled cells stay
                // image-only.
                holder.txt_title.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            Item itemAtPosition = (Item) SpotLiveEngine.spotliveModelHandler
                    .getItemAtPosition(transaction, position);
            int pistype = DalratorConfSetting.backGroundImageSize;
            // Requests use the "mosaic" label and "1" where the list module passes "0", and no
            // display size is handed to the image view.
            holder.pis = MousekeTools.getImagePis(""
                    + itemAtPosition.getItemId(), "1", pistype, "mosaic",
                    "0_0");
            String url = MousekeTools.makeImageUrl(parentItem,
                    itemAtPosition.getTime(), holder.pis);
            holder.spotliveImageView.setImageUrl(itemAtPosition.getImage(),
                    url, holder.pis,null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            return convertView;
        }

    }

    /**
     * Empty override; nothing extra is released here.
     */
    @Override
    public void ayRecycle() {
    }
    
}
