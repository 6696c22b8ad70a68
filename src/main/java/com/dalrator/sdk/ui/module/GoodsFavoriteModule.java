/*
 * Lists the user's saved "goods" favorites and lets the user open or delete them. The favorites
 * are read again from FavoriteTools on every resume and in every adapter getCount call, and each
 * read replaces the items field. getView, the click handlers and the delete dialog all index that
 * same field. A delete sends a request through FavoriteTools with this module as its
 * FavoriteListener, then removes the row locally and refreshes. setFavorite refreshes the adapter
 * again when the listener is called back.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class GoodsFavoriteModule extends SpotliveModule implements FavoriteListener {
    FlyerFavoriteAdapter adapter;
    /**
     * Replaced as a whole by getCount and spotliveOnResume, so code that reads it should not keep
     * an older reference.
     */
    List<Item> items;

    /**
     * Builds each row in code: an icon on the left and a title and subtitle stacked on the right.
     */
    class FlyerFavoriteAdapter extends BaseAdapter {
        /**
         * Holds the value getCount last returned.
         */
        int count;
        Context context;
        FrameLayout frameLayout;
        /**
         * layout and reLayout hold the row built most recently; each new row overwrites them.
         */
        LinearLayout layout;
        LinearLayout reLayout;

        public FlyerFavoriteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reloading here makes the row count and the items that getView reads come from the
            // same query. Every notifyDataSetChanged therefore picks up the stored favorites.
            GoodsFavoriteModule.this.items = FavoriteTools.getAllMyFavoriteItems("goods");
            this.count = GoodsFavoriteModule.this.items.size();
            return this.count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the Item; getItemId returns 0 for every row.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder;
            View converter;
            String url;
            // A new row is built only when there is no recycled view; its holder is stored as the
            // tag so recycled rows can reuse it.
            if (convertView == null) {
                this.layout = new LinearLayout(this.context);
                // Orientation 0 is horizontal; reLayout below uses 1 for vertical, and -1 is
                // MATCH_PARENT.
                this.layout.setOrientation(0);
                this.reLayout = new LinearLayout(this.context);
                this.reLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                this.reLayout.setOrientation(1);
                holder = new SingleItemModuleViewHolder();
                holder.spotliveImageView = new SpotliveImageView(this.context);
                this.layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(DalratorConfSetting.ListViewIconSize, DalratorConfSetting.ListViewIconSize));
                holder.txt_title = new TextView(this.context);
                holder.txt_subTitle = new TextView(this.context);
                holder.txt_title.setTextSize((float) DalratorConfSetting.listview_title_text_size);
                holder.txt_title.setPadding(3, 8, 0, 5);
                // The subtitle is three units smaller than the title.
                holder.txt_subTitle.setTextSize((float) (DalratorConfSetting.listview_title_text_size - 3));
                holder.txt_subTitle.setPadding(3, 5, 0, 8);
                // Each text line gets half the icon height, so the two lines together match the
                // icon; an icon size of 100 gives 50 each.
                this.reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(-1, DalratorConfSetting.ListViewIconSize / 2));
                this.reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(-1, DalratorConfSetting.ListViewIconSize / 2));
                // Gravity 80 is Gravity.BOTTOM, which keeps the text on the lower edge of its
                // half.
                holder.txt_title.setGravity(80);
                holder.txt_subTitle.setGravity(80);
                this.reLayout.setPadding(8, 0, 0, 0);
                this.layout.addView(this.reLayout);
                this.layout.setPadding(5, 5, 5, 5);
                this.layout.setFocusable(false);
                this.layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
                converter = this.layout;
                converter.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
                converter = convertView;
            }
            // Text and image are set on every call, because a recycled row still shows another
            // position's data.
            Item item = (Item) GoodsFavoriteModule.this.items.get(position);
            holder.txt_title.setLines(2);
            holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_subTitle.setLines(2);
            holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_title.setText(item.getTitle());
            holder.txt_subTitle.setText(item.getSubtitle());
            // The image key is built from the item id, and the URL is built from the parent item,
            // the item's time and that key.
            holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
            url = MousekeTools.makeImageUrl(GoodsFavoriteModule.this.parentItem, item.getTime(), holder.pis);
            holder.spotliveImageView.setImageUrl(item.getImage(), url, holder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            return converter;
        }
    }

    public GoodsFavoriteModule(Context context) {
        super(context);
        this.listView = new RefreshListView(context);
        this.items = new ArrayList();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Refreshes the favorites and toggles the no-data layout. The adapter is null until
        // setAndStart has run, which is why it is checked.
        this.items = FavoriteTools.getAllMyFavoriteItems("goods");
        if (this.items.size() == 0) {
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Hides the title, sets the empty-state text, attaches the list and wires the tap and
        // long-press handlers.
        hideTitle();
        setNodataDesc(MousekeTools.getTextFromResId(this.context, ResourceRegistry.getResourceId("R.string._go_to_the_collection_")));
        this.currentLayout.addView(this.listView, this.params);
        this.adapter = new FlyerFavoriteAdapter(this.context);
        this.listView.setAdapter(this.adapter);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
                if (AvoidDoubleClick.clickAble()) {
                    // Rows are one ahead of items, so a tap on position 1 opens items[0]. The
                    // chosen item is also stored in the inherited item field.
                    arg2--;
                    GoodsFavoriteModule.this.item = (Item) GoodsFavoriteModule.this.items.get(arg2);
                    AyLog.d("SpotliveNewsListModule", "type:" + GoodsFavoriteModule.this.item.getType() + "  itemId:" + GoodsFavoriteModule.this.item.getItemId() + "  position:" + arg2);
                    GoodsFavoriteModule.this.displayNextLevel(GoodsFavoriteModule.this.item.getItemId(), GoodsFavoriteModule.this.item.getParentId(), GoodsFavoriteModule.this.item.getType(), GoodsFavoriteModule.this.item.getOption1(), GoodsFavoriteModule.this.item.getSpotLayout());
                }
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the same one-row offset as taps. Returning true consumes the long press, so
                // no click follows it.
                GoodsFavoriteModule.this.showDeleteDialog(position - 1);
                return true;
            }
        });
    }

    /**
     * Asks for confirmation before deleting items[position]. The negative button carries the
     * "positive" label and deletes, and the positive button carries the cancel label and only
     * dismisses.
     */
    final void showDeleteDialog(final int position) {
        new CustomDialog.Builder((Context) ActivityStack.peek().get()).setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.historical_delete")) + " " + ((Item) this.items.get(position)).getTitle() + " ?").setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                    // The request is sent before the local remove, because it looks up the
                    // favorite by the item id at this position, which would name another entry
                    // after removal.
                    FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools.getFavoriteItemFromItemId(((Item) GoodsFavoriteModule.this.items.get(position)).getItemId()), GoodsFavoriteModule.this.context, GoodsFavoriteModule.this, "goods");
                    GoodsFavoriteModule.this.items.remove(position);
                    GoodsFavoriteModule.this.adapter.notifyDataSetChanged();
                }
            }
        }).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AvoidDoubleClick.clickAble()) {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    @Override
    public void setFavorite() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
