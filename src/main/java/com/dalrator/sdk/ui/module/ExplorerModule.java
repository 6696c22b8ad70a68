/*
 * Shows a transaction's child items as a scrolling list of rows with an image, title, description
 * and prices. A slide view sits as the list header, and an optional search bar sits above the
 * list. setAndStart builds the layout and wires the adapter, row clicks and load-more. The rows
 * come from MousekeTools.getShowItems(transactionId, 20, 1) and are held in explorerList, which
 * updateList and afterLoadMoreData replace with a fresh query before notifying the adapter. Taps
 * on rows or on the search text go to displayNextLevel, and clearChildMemery drops the list and
 * stops the background tasks.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExplorerModule extends SpotliveModule implements UpdateAndLoadMoreInterface {
    ExplorerAdapter adapter;
    /**
     * Holds Item objects. It is replaced as a whole by each reload, and the adapter reads it
     * directly on every call.
     */
    List explorerList;
    TextView headerTxt;
    /**
     * Kept so that clearChildMemery can stop a load-more task that is still running.
     */
    LoadMoreDataTask moreDataTask;
    UpdateNewDataTask newDataTask;
    EditText searchEdit;
    RelativeLayout searchHeaderView;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class MyViewHolder {
        TextView currentPrice;
        TextView desc;
        TextView name;
        PostImageState pis;
        SpotliveImageView siv;
        TextView yuanjia;

        MyViewHolder() {
        }
    }

    class ExplorerAdapter extends BaseAdapter {
        Context context;
        int count;
        LinearLayout.LayoutParams currentIconP;
        int iconWidth;
        List items;
        int layoutPad;
        int minHeight;
        LinearLayout.LayoutParams minIconP;
        /**
         * Base size for the row texts. For example, a window title size of 18 gives 15 here, so
         * the description is 12 and the current price is 13.
         */
        int txtSize = (DalratorConfSetting.window_title_txtsize - 3);

        /**
         * All sizes derive from the screen width. A 1080-pixel screen gives an icon width of 270,
         * a minimum height of 202 (810 / 4 with integer division) and padding of 13. Gravity 17 is
         * CENTER.
         */
        public ExplorerAdapter(Context context) {
            this.context = context;
            this.iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
            this.minHeight = (this.iconWidth * 3) / 4;
            this.minIconP = new LinearLayout.LayoutParams(this.iconWidth, this.minHeight);
            this.minIconP.gravity = 17;
            this.layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        }

        /**
         * getCount has a side effect: if the list is empty, it replaces explorerList with a fresh
         * query and counts that instead, so an empty list may still show rows.
         */
        public int getCount() {
            this.count = ExplorerModule.this.explorerList.size();
            // Reload the first page when the list is empty
            if (this.count == 0) {
                ExplorerModule.this.explorerList = MousekeTools.getShowItems(ExplorerModule.this.transaction.getTransactionId(), 20, 1);
                this.count = ExplorerModule.this.explorerList.size();
            }
            return this.count;
        }

        /**
         * Returns the position itself, not the Item. The click handler reads explorerList directly
         * instead.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            Item item;
            int h;
            // Only a newly inflated row gets its padding, text styles and holder; a recycled row
            // reuses all of them through its tag.
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.choose_tirekind_goods_item"), null);
                convertView.setPadding(this.layoutPad, this.layoutPad, this.layoutPad, this.layoutPad);
                holder.siv = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_icon"));
                holder.name = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_name"));
                holder.desc = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_desc"));
                holder.currentPrice = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price"));
                holder.yuanjia = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_yuanjia"));
                // Flag value 17 is the strike-through flag combined with anti-aliasing, so the
                // yuanjia price is drawn crossed out.
                holder.yuanjia.getPaint().setFlags(17);
                holder.name.setTextSize(-1.0f);
                holder.desc.setTextSize((float) (this.txtSize - 3));
                holder.currentPrice.setTextSize((float) (this.txtSize - 2));
                holder.yuanjia.setTextSize((float) (this.txtSize - 3));
                holder.name.setLines(1);
                holder.name.setEllipsize(TextUtils.TruncateAt.END);
                holder.desc.setLines(2);
                holder.desc.setEllipsize(TextUtils.TruncateAt.END);
                holder.name.setTextColor(ThemeColors.colorSlateGray);
                holder.desc.setTextColor(ThemeColors.colorSlateGray);
                holder.currentPrice.setTextColor(ThemeColors.colorBrick);
                holder.yuanjia.setTextColor(-7829368);
                convertView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            item = (Item) ExplorerModule.this.explorerList.get(position);
            int w = this.iconWidth;
            // The icon height is whatever display height fits the item's image at the icon width.
            h = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(w, item).getHeight();
            // Short images are raised to the shared minimum size. With a 270-pixel width, a
            // computed height of 150 uses 270x202, while 300 gets a new 270x300 params object.
            if (h < this.minHeight) {
                holder.siv.setLayoutParams(this.minIconP);
            } else {
                this.currentIconP = new LinearLayout.LayoutParams(w, h);
                holder.siv.setLayoutParams(this.currentIconP);
            }
            holder.name.setText(item.getTitle());
            String desc = item.getSubtitle();
            // Each visibility is set in both branches, because recycled rows would otherwise keep
            // the previous item's state. A subtitle that is empty or the literal text "null" hides
            // the description.
            if (desc.equals("") || "null".equals(desc)) {
                holder.desc.setVisibility(8);
            } else {
                holder.desc.setVisibility(0);
                holder.desc.setText(item.getSubtitle());
            }
            // option5 goes to the struck-through yuanjia view and option6 to the current price
            // view, each prefixed with the yuan sign and hidden when empty.
            String priceYuan = item.getOption5();
            String priceYuanjia = item.getOption6();
            if (priceYuan.equals("")) {
                holder.yuanjia.setVisibility(8);
            } else {
                holder.yuanjia.setText("¥" + priceYuan);
                holder.yuanjia.setVisibility(0);
            }
            if (priceYuanjia.equals("")) {
                holder.currentPrice.setVisibility(8);
            } else {
                holder.currentPrice.setText("¥" + priceYuanjia);
                holder.currentPrice.setVisibility(0);
            }
            // The whole price block is hidden only when both prices are empty.
            if (priceYuan.equals("") && priceYuanjia.equals("")) {
                convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_layout")).setVisibility(8);
            } else {
                convertView.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_layout")).setVisibility(0);
            }
            // Image state is keyed by the item id and the "explorer" tag. The URL is built from
            // the module's parent item and the item's time, and the default fallback resource
            // shows until the image loads.
            holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
            String makeImageUrl = MousekeTools.makeImageUrl(ExplorerModule.this.parentItem, item.getTime(), holder.pis);
            holder.siv.setImageUrl(item.getImage(), makeImageUrl, holder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            return convertView;
        }
    }

    public ExplorerModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the parent cleanup first, then adds the search header views to allViewsInLayout,
     * empties and drops the list, and stops both tasks.
     */
    public void clearChildMemery() {
        super.clearChildMemery();
        this.allViewsInLayout.add(this.searchHeaderView);
        this.allViewsInLayout.add(this.searchEdit);
        this.allViewsInLayout.add(this.headerTxt);
        if (this.explorerList != null) {
            this.explorerList.clear();
            this.explorerList = null;
        }
        MousekeTools.stopAsyncTask(this.moreDataTask);
        MousekeTools.stopAsyncTask(this.newDataTask);
    }

    /**
     * This constructor creates the RefreshListView and the empty list that setAndStart and the
     * adapter use.
     */
    public ExplorerModule(Context context) {
        super(context);
        this.listView = new RefreshListView(context);
        this.explorerList = new ArrayList();
    }

    // The search header is shown only when the transaction has items of type "22"
    private boolean hasShowSearch() {
        return MousekeTools.getItemsFromType(this.transaction.getTransactionId(), "22", 0).size() > 0;
    }

    private void showHeaderView() {
        this.searchHeaderView.setVisibility(0);
    }

    private void hideHeaderView() {
        this.searchHeaderView.setVisibility(8);
    }

    /**
     * Must run before setAndStart adds searchHeaderView and slideViewModule to the layout, because
     * both are created here. The slide layout is hidden right after showSlide.
     */
    private void initSearchHeaderView() {
        this.slideViewModule = new SlideViewModule(this.context);
        this.slideViewModule.setPadding(0, 0, 0, 0);
        showSlide();
        this.hasSlideLayout.setVisibility(8);
        this.searchHeaderView = (RelativeLayout) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.search_header_view"), null);
        this.searchEdit = (EditText) this.searchHeaderView.findViewById(ResourceRegistry.getResourceId("R.id.search_edit_header_view"));
        this.headerTxt = (TextView) this.searchHeaderView.findViewById(ResourceRegistry.getResourceId("R.id.search_text"));
        this.searchEdit.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_edittext_normal"));
        this.headerTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    Long getItemId = ExplorerModule.this.transaction.getTransactionId();
                    // On the home page the search opens under the first item instead
                    if (getItemId == DalratorConfSetting.HomePageId) {
                        // getAllItems must return at least one item here, because get(0) is taken
                        // without a check.
                        List items = MousekeTools.getAllItems(getItemId.longValue());
                        getItemId = ((Item) items.get(0)).getItemId();
                    }
                    ExplorerModule.this.displayNextLevel(getItemId, ExplorerModule.this.transaction.getParentId(), "22", "", null);
                }
            }
        });
    }

    /**
     * Runs the parent setup first, because the transaction, currentLayout and layout params used
     * below are read after it. The search header goes in above the list, and its visibility
     * follows hasShowSearch.
     */
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initSearchHeaderView();
        this.currentLayout.addView(this.searchHeaderView, this.params_title);
        // The header is added before setAdapter, because ListView requires that order on older
        // platform releases.
        this.listView.addHeaderView(this.slideViewModule);
        this.currentLayout.addView(this.listView, this.params);
        if (hasShowSearch()) {
            showHeaderView();
        } else {
            hideHeaderView();
        }
        this.adapter = new ExplorerAdapter(this.context);
        this.listView.setAdapter(this.adapter);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // The slide header occupies row 0, so with one header a tap on row 3 reads
                    // index 2. A tap on the header gives -1, and the resulting exception is
                    // swallowed by the empty catch.
                    position -= ExplorerModule.this.listView.getHeaderViewsCount();
                    try {
                        ExplorerModule.this.item = (Item) ExplorerModule.this.explorerList.get(position);
                        ExplorerModule.this.displayNextLevel(ExplorerModule.this.item.getItemId(), ExplorerModule.this.item.getParentId(), ExplorerModule.this.item.getType(), ExplorerModule.this.item.getOption1(), ExplorerModule.this.item.getSpotLayout());
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Loads more rows after the last item. The footer is hidden and nothing is loaded when the
        // list is empty or when the last item's parent cannot be found.
        this.listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            public void onLoadingMore() {
                int size = ExplorerModule.this.explorerList.size();
                if (size == 0) {
                    ExplorerModule.this.listView.hideFooterView();
                    return;
                }
                Item lastItem = (Item) ExplorerModule.this.explorerList.get(size - 1);
                Item parentItem = MousekeTools.getItemFromItemId(lastItem.getParentId(), ExplorerModule.this.transaction.getParentId());
                if (parentItem == null) {
                    ExplorerModule.this.listView.hideFooterView();
                    return;
                }
                // The task takes the last item's id as its anchor and the parent's child-changed
                // date, with this module as its UpdateAndLoadMoreInterface. It is stored so that
                // clearChildMemery can stop it.
                ExplorerModule.this.moreDataTask = new LoadMoreDataTask("", lastItem.getItemId(), ExplorerModule.this, ExplorerModule.this.context, lastItem.getParentId(), ExplorerModule.this.transaction.getParentId(), parentItem.getChildChangedDate());
                ExplorerModule.this.moreDataTask.execute(new String[0]);
            }
        });
    }

    public void afterUpdateData() {
    }

    /**
     * Rechecks whether the search header should show, since a refresh can add or remove type "22"
     * items. It then reloads the list and notifies the adapter before the parent's updateList
     * runs.
     */
    public void updateList() {
        if (hasShowSearch()) {
            showHeaderView();
        } else {
            hideHeaderView();
        }
        this.explorerList = MousekeTools.getShowItems(this.transaction.getTransactionId(), 20, 1);
        this.adapter.notifyDataSetChanged();
        super.updateList();
    }

    /**
     * Replaces the list with the same getShowItems(…, 20, 1) query instead of appending rows, so
     * the list shows whatever that query returns once the task has finished.
     */
    public void afterLoadMoreData() {
        this.listView.hideFooterView();
        this.explorerList = MousekeTools.getShowItems(this.transaction.getTransactionId(), 20, 1);
        this.adapter.notifyDataSetChanged();
    }
}
