/*
 * Shows a transaction's items as a vertical list with a slide header and an optional search bar,
 * where each row has a sized image, a title and a subtitle. setAndStart must run first: it builds
 * the search header and the adapter and wires the click, load-more and scroll-idle listeners,
 * which updateList and afterLoadMoreData then rely on. Each reload replaces showItemList from
 * MousekeTools with the arguments 20 and 1, and the adapter draws straight from that list. The
 * hasDownload list of row positions is shared by getView and the scroll-idle listener, so the
 * listener skips rows whose image has already been requested, and only placeholders are set while
 * the list is scrolling.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class StreamlineModule extends SpotliveModule implements
        UpdateAndLoadMoreInterface {
    TextView headerTxt;
    RelativeLayout searchHeaderView;
    EditText searchEdit;
    /**
     * Rows currently shown; every reload replaces the whole list rather than appending, and
     * adapter positions index straight into it.
     */
    List showItemList;
    /**
     * Adapter positions whose image load has been started; getView adds to it only when idle, and
     * the scroll-idle listener both checks and fills it.
     */
    List hasDownload = new ArrayList();
    UpdateNewDataTask newDataTask;
    /**
     * Held so clearChildMemery can stop a load-more still running; each load-more replaces it with
     * a new task.
     */
    LoadMoreDataTask moreDataTask;
    StreamlineAdapter streamlineAdapter;

    @Override
    public void updateList() {
        // Reloads with the same arguments as every other reload here, redraws the rows, runs the
        // base refresh, and then re-checks the search bar because type "22" items may have come or
        // gone.
        showItemList = MousekeTools.getShowItems(transaction.getTransactionId(),
                20, 1);
        streamlineAdapter.notifyDataSetChanged();
        super.updateList();
        if (hasShowSearch()) {
            showHeaderView();
        } else {
            hideHeaderView();
        }
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // Adds the search header views to the base class's allViewsInLayout after super has run,
        // then stops both load tasks so none keeps running once the module is cleared.
        allViewsInLayout.add(searchHeaderView);
        allViewsInLayout.add(searchEdit);
        allViewsInLayout.add(headerTxt);
        MousekeTools.stopAsyncTask(moreDataTask);
        MousekeTools.stopAsyncTask(newDataTask);
    }

    /**
     * Both constructors create the RefreshListView with no dividers; it is only attached to the
     * layout later, in setAndStart.
     */
    public StreamlineModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        showItemList = new ArrayList();
        listView.setDividerHeight(0);
    }

    public StreamlineModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new RefreshListView(context);
        showItemList = new ArrayList();
        listView.setDividerHeight(0);
    }

    /**
     * True when the transaction has at least one item of type "22"; updateList and setAndStart use
     * this to show or hide the search header.
     */
    private boolean hasShowSearch() {
        List searchs = MousekeTools.getItemsFromType(
                transaction.getTransactionId(), "22", 0);
        if (searchs.size() > 0)
            return true;
        return false;
    }

    private void showHeaderView() {
        searchHeaderView.setVisibility(View.VISIBLE);
    }

    private void hideHeaderView() {
        searchHeaderView.setVisibility(View.GONE);
    }

    /**
     * Bounds the drawable to a square three fifths of the title height; a title_height of 100
     * gives 60x60, and integer division truncates, so 48 gives 144/5 = 28.
     */
    private Drawable initDrawable(Context c, int pic) {
        int list_view_item_drawable_width = DalratorConfSetting.title_height * 3
                / 5;
        Drawable drawable = c.getResources().getDrawable(pic);
        drawable.setBounds(0, 0, list_view_item_drawable_width,
                list_view_item_drawable_width);
        return drawable;
    }

    /**
     * Creates the slide module and shows it through showSlide, but hides hasSlideLayout because
     * setAndStart adds the slide as a list header; then inflates the search header and gives its
     * edit field an icon and background.
     */
    private void initSearchHeaderView() {

        slideViewModule = new SlideViewModule(context);
        slideViewModule.hideBottomLine();
        showSlide();
        hasSlideLayout.setVisibility(View.GONE);
        int resource_search_header_view = ResourceRegistry
                .getResourceId("R.layout.search_header_view");
        searchHeaderView = (RelativeLayout) View.inflate(context,
                resource_search_header_view, null);
        int resource_search_edit_header_view = ResourceRegistry
                .getResourceId("R.id.search_edit_header_view");
        searchEdit = (EditText) searchHeaderView
                .findViewById(resource_search_edit_header_view);
        searchEdit.setCompoundDrawables(initDrawable(context,
                ResourceRegistry.getResourceId("R.drawable.search_icon")), null,
                null, null);
        int resource_bg_edittext_normal = ResourceRegistry
                .getResourceId("R.drawable.bg_edittext_normal");
        searchEdit.setBackgroundResource(resource_bg_edittext_normal);

        int resource_search_text = ResourceRegistry
                .getResourceId("R.id.search_text");
        headerTxt = (TextView) searchHeaderView.findViewById(resource_search_text);
        headerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a type "22" level for the current transaction; on the home page it uses
                // the first item under it instead, so the home page must have at least one item.
                if (AvoidDoubleClick.clickAble()) {
                    Long curItemId = transaction.getTransactionId();
                    if (curItemId == DalratorConfSetting.HomePageId)
                        curItemId = ((Item) MousekeTools.getAllItems(
                                curItemId).get(0)).getItemId();
                    displayNextLevel(curItemId, transaction.getParentId(),
                            "22", "", null);
                }
            }
        });
    }

    /**
     * Adds the search header above the list and the slide module as the list's first header, so
     * list positions are offset by getHeaderViewsCount; addHeaderView comes before setAdapter,
     * which older Android list views require.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);

        initSearchHeaderView();

        currentLayout.addView(searchHeaderView, params_title);
        listView.addHeaderView(slideViewModule);
        currentLayout.addView(listView, params);
        if (hasShowSearch()) {
            showHeaderView();
        } else {
            hideHeaderView();
        }
        streamlineAdapter = new StreamlineAdapter(context);
        listView.setAdapter(streamlineAdapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // Subtracts the header views so the tap maps onto showItemList; with one slide
                    // header, position 3 is row 2, and a tap on the header gives -1 and is
                    // ignored.
                    int ViewsCount = position - listView.getHeaderViewsCount();
                    if (ViewsCount >= 0) {
                        item = (Item) showItemList.get(ViewsCount);
                        // Items whose option7 equals the fixed marker string are shown but do not
                        // navigate; the tapped item is stored in the inherited item field.
                        if (!item.getOption7().equals("不能点击")) {
                            displayNextLevel(item.getItemId(),
                                    item.getParentId(), item.getType(),
                                    item.getOption1(), item.getSpotLayout());
                        }
                    }
                }
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                // The last shown item is the paging anchor; with no rows, or no parent item found
                // for it, the footer is hidden and no task starts.
                int size = showItemList.size();
                if (size == 0) {
                    listView.hideFooterView();
                    return;
                }
                Item loadMoredata = (Item) showItemList.get(size - 1);
                Item parentItem = MousekeTools.getItemFromItemId(loadMoredata.getParentId(),transaction.getParentId());
                if (parentItem == null) {
                    listView.hideFooterView();
                    return;
                }
                // Passes the anchor's item id and the parent's child-changed date;
                // afterLoadMoreData later hides the footer and rereads the rows.
                moreDataTask = new LoadMoreDataTask("", loadMoredata.getItemId(),
                        StreamlineModule.this, context, transaction.getTransactionId(), transaction.getParentId(),
                        parentItem.getChildChangedDate());
                moreDataTask.execute();
            }
        });
        listView.setOnLoadItemListener(new RefreshListView.OnLoadItemListener() {
            @Override
            public void onLoadItem(AbsListView view, boolean isScrolling) {
                // While scrolling, getView draws only placeholders; once scrolling stops, each
                // visible row is walked to start its real image.
                streamlineAdapter.setScrolling(isScrolling);
                if (isScrolling == false) {
                    int visibleFirstPositon = view.getFirstVisiblePosition();
                    int visibleChildCount = view.getChildCount();
                    for (int i = 0; i < visibleChildCount; i++) {
                        Object childTag = view.getChildAt(i).getTag();
                        // Children with no tag, such as the header views, are skipped; tagged
                        // children carry the holder set in getView.
                        if (childTag != null) {
                            SingleItemModuleViewHolder viewHolder = (SingleItemModuleViewHolder) childTag;
                            // Converts the child index into a showItemList index; first visible
                            // position 4, child 2 and one header give 4 + 2 - 1 = 5.
                            int realPosition = visibleFirstPositon + i
                                    - listView.getHeaderViewsCount();
                            if (hasDownload.contains(realPosition))
                                continue;
                            Item itemAtPosition = (Item) showItemList
                                    .get(realPosition);
                            int pistype = DalratorConfSetting.backGroundImageSize;
                            // Uses the "slide" label and no display size, unlike getView, which
                            // uses "streamline" and the adapter's shared size; the trailing true
                            // is passed only here.
                            viewHolder.pis = MousekeTools.getImagePis(""
                                    + itemAtPosition.getItemId(), "0",
                                    pistype, "slide", "0_0");
                            String url = MousekeTools.makeImageUrl(parentItem,
                                    itemAtPosition.getTime(), viewHolder.pis);
                            viewHolder.spotliveImageView.setImageUrl(itemAtPosition
                                    .getImage(), url, viewHolder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource), true);
                            // Recorded so later idle passes skip this row.
                            hasDownload.add(realPosition);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void afterUpdateData() {
    }

    @Override
    public void afterLoadMoreData() {
        // Hides the loading footer, then rereads the rows with the same arguments as updateList;
        // the result replaces showItemList rather than extending it.
        listView.hideFooterView();
        showItemList = MousekeTools.getShowItems(transaction
                .getTransactionId(), 20, 1);
        streamlineAdapter.notifyDataSetChanged();
    }

    /**
     * Draws rows from the outer showItemList; getItem returns the position and getItemId is always
     * 0, so the click listener indexes showItemList itself.
     */
    class StreamlineAdapter extends BaseAdapter {

        Context context;
        int count;
        /**
         * Padding on all four sides of each row, one 45th of the screen width; 1080 px gives 24.
         */
        int pad = 0;
        /**
         * Set by the scroll-idle listener; while true, rows not yet requested get only the
         * fallback image.
         */
        boolean isScroll = false;
        /**
         * Shared by all rows; created from the first inflated row with height 0 and the width that
         * row's item gets at full screen width.
         */
        BitmapDisplaySize bitmapDisplaySize;

        public StreamlineAdapter(Context context) {
            this.context = context;
            pad = SpotliveTabBarRootActivity.getScreenWidth() / 45;
        }

        public void setScrolling(boolean isScroll) {
            this.isScroll = isScroll;
        }

        @Override
        public int getCount() {
            // When the list is empty it retries the load, so an empty source is queried again each
            // time the list asks for its count.
            count = showItemList.size();
            if (count == 0) {
                showItemList = MousekeTools.getShowItems(transaction
                        .getTransactionId(), 20, 1);
                count = showItemList.size();
            }
            return count;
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
            // Positions that reach the adapter already exclude the header views, so no offset is
            // subtracted here, unlike in the listeners.
            Item item = (Item) showItemList.get(position);
            SingleItemModuleViewHolder holder = null;
            if (convertView == null) {
                holder = new SingleItemModuleViewHolder();
                int streamlineItemView = ResourceRegistry
                        .getResourceId("R.layout.streamline_listview_item");
                convertView = View.inflate(context, streamlineItemView, null);
                if (bitmapDisplaySize == null) {
                    bitmapDisplaySize = new BitmapDisplaySize();
                    bitmapDisplaySize.setHeight(0);
                    BitmapDisplaySize tmp = MousekeTools
                            .getBitmapDisplaySizeFromItemAndWidth(
                                    SpotliveTabBarRootActivity.getScreenWidth(),
                                    item);
                    bitmapDisplaySize.setWidth(tmp.getWidth());
                }

                int streamlineImgView = ResourceRegistry
                        .getResourceId("R.id.stream_listview_item_img");
                holder.spotliveImageView = (SpotliveImageView) convertView
                        .findViewById(streamlineImgView);
                int streamlineTitleView = ResourceRegistry
                        .getResourceId("R.id.stream_listview_item_title");
                holder.txt_title = (TextView) convertView
                        .findViewById(streamlineTitleView);
                int streamlineSubtitleView = ResourceRegistry
                        .getResourceId("R.id.stream_listview_item_subtitle");
                holder.txt_subTitle = (TextView) convertView
                        .findViewById(streamlineSubtitleView);

                holder.txt_title
                        .setTextSize(DalratorConfSetting.listview_title_text_size);
                holder.txt_subTitle
                        .setTextSize(DalratorConfSetting.listview_title_text_size - 2);

                holder.txt_title.setTextColor(ThemeColors.colorGray);
                holder.txt_subTitle.setTextColor(ThemeColors.colorGray);

                int stream_layout = ResourceRegistry
                        .getResourceId("R.id.stream_layout");
                convertView.findViewById(stream_layout).setPadding(pad, pad,
                        pad, pad);
                convertView.setBackgroundColor(ThemeColors.colorWhite);
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            // Sizes the image box per item for the screen width minus padding on both sides; 1080
            // - 2 * 24 gives 1032 px.
            BitmapDisplaySize b = MousekeTools
                    .getBitmapDisplaySizeFromItemAndWidth(SpotliveTabBarRootActivity
                            .getScreenWidth() - pad * 2, item);
            holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(b.getWidth(), b.getHeight()));
            if (MousekeTools.hideTitle(item))
                holder.txt_title.setVisibility(View.GONE);
            else {
                holder.txt_title.setVisibility(View.VISIBLE);
                holder.txt_title.setText(item.getTitle());
            }
            // Both branches set visibility because a recycled row may still carry the state of the
            // row it last showed.
            if (item.getSubtitle().equals(""))
                holder.txt_subTitle.setVisibility(View.GONE);
            else {
                holder.txt_subTitle.setVisibility(View.VISIBLE);
                holder.txt_subTitle.setText(item.getSubtitle());
            }
            // While scrolling, rows not requested yet get only the fallback image, and the idle
            // listener fills them in later; when idle, the image is requested on every call and
            // the position is recorded.
            if (isScroll && !hasDownload.contains(position)) {
                holder.spotliveImageView.setImageResource(DalratorConfSetting.defaultFallbackResource);
            } else {
                if (isScroll == false)
                    hasDownload.add(position);
                int pistype = DalratorConfSetting.backGroundImageSize;
                holder.pis = MousekeTools.getImagePis("" + item.getItemId(),
                        "0", pistype, "streamline", "0_0");
                String url = MousekeTools.makeImageUrl(parentItem, item
                        .getTime(), holder.pis);
                holder.spotliveImageView.setImageUrl(item.getImage(), url,
                        holder.pis, bitmapDisplaySize, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            }
            return convertView;
        }

    }
}
