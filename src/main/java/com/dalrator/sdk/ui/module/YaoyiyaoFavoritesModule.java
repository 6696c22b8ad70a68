/*
 * Shows the favorites saved under the "yaoyiyao" key as a list of rows, each with an icon, a title
 * and a description. setAndStart puts the list view into the layout and attaches the adapter and
 * the click and long-click listeners. spotliveOnResume reloads the favorites, switches between the
 * list and the no-data layout, and refreshes the adapter. The adapter reloads the shared items
 * list on every getCount call, and getView indexes into that same list. showDeleteDialog shows a
 * confirmation dialog whose delete button gets the row position.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class YaoyiyaoFavoritesModule extends SpotliveModule implements FavoriteListener {
    YYFavoriteAdapter adapter;
    /**
     * Starts as an empty list from the constructor, and is replaced on each resume and on each
     * adapter getCount call.
     */
    List items;

    /**
     * Must run after the constructor, which creates listView, and before any adapter refresh can
     * happen.
     */
    public void setAndStart(AyTransaction startsBy) {
        hideTitle();
        setNodataDesc(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._go_to_the_collection_")));
        this.currentLayout.addView(this.listView, this.params);
        this.adapter = new YYFavoriteAdapter(this.context);
        this.listView.setAdapter(this.adapter);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setOnItemClickListener(new YaoyiyaoFavoritesModuleItemClickListener(this));
        this.listView.setOnItemLongClickListener(new YaoyiyaoFavoritesModuleItemLongClickListener(this));
    }

    /**
     * The title is the historical_delete string, a space, the item's title and " ?". The delete
     * listener sits on the negative button, labelled "positive", and the cancel listener sits on
     * the positive button, labelled "cancle". The position must be a valid index into items.
     */
    final void showDeleteDialog(int position) {
        new CustomDialog.Builder((Context) ActivityStack.peek().get()).setTitle(new StringBuilder(String.valueOf(getResources().getString(ResourceRegistry.getResourceId("R.string.historical_delete")))).append(" ").append(((Item) this.items.get(position)).getTitle()).append(" ?").toString()).setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new YaoyiyaoFavoritesModuleDeleteListener(this, position)).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new YaoyiyaoFavoritesModuleCancelListener(this)).create().show();
    }

    /**
     * Refreshes only once setAndStart has created the adapter; before that, this callback does
     * nothing.
     */
    public void setFavorite() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void spotliveOnResume() {
        super.spotliveOnResume();
        this.items = FavoriteTools.getAllMyFavoriteItems("yaoyiyao");
        // An empty favorites list shows the no-data layout, which setAndStart set up with the "go
        // to the collection" text.
        if (this.items.size() == 0) {
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
        // The adapter is still null if resume comes before setAndStart.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public YaoyiyaoFavoritesModule(Context context) {
        super(context);
        // The list view is created here so that setAndStart can add it to the layout and give it
        // an adapter.
        this.listView = new RefreshListView(context);
        this.items = new ArrayList();
    }

    class YYFavoriteAdapter extends BaseAdapter {
        int count;
        Context context;
        FrameLayout frameLayout;
        LinearLayout layout;
        LinearLayout reLayout;

        public YYFavoriteAdapter(Context c) {
            this.context = c;
        }

        public int getCount() {
            // Queries the favorites again each time the list asks for a count, so the rows follow
            // the stored data without a separate reload.
            YaoyiyaoFavoritesModule.this.items = FavoriteTools.getAllMyFavoriteItems("yaoyiyao");
            this.count = YaoyiyaoFavoritesModule.this.items.size();
            return this.count;
        }

        /**
         * Returns the boxed position rather than the Item, and getItemId always returns 0.
         */
        public Object getItem(int arg0) {
            return Integer.valueOf(arg0);
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder;
            // A row is built only when there is no recycled view, and its holder is stored as the
            // view's tag for reuse.
            if (convertView == null) {
                this.layout = new LinearLayout(this.context);
                // 0 is a horizontal orientation, with the icon on the left and the text column on
                // the right; the 1 below makes that column vertical.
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
                holder.txt_subTitle.setTextSize((float) (DalratorConfSetting.listview_title_text_size - 3));
                holder.txt_subTitle.setPadding(3, 5, 0, 8);
                // Each text view gets half the icon height, so the two stacked views together
                // match the icon. For example, an icon size of 80 gives each view a height of 40.
                this.reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(-1, DalratorConfSetting.ListViewIconSize / 2));
                this.reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(-1, DalratorConfSetting.ListViewIconSize / 2));
                // 80 is Gravity.BOTTOM, so the text sits at the bottom of its half.
                holder.txt_title.setGravity(80);
                holder.txt_subTitle.setGravity(80);
                this.reLayout.setPadding(8, 0, 0, 0);
                this.layout.addView(this.reLayout);
                this.layout.setPadding(5, 5, 5, 5);
                this.layout.setFocusable(false);
                this.layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
                convertView = this.layout;
                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }
            Item item = (Item) YaoyiyaoFavoritesModule.this.items.get(position);
            // The line count and ellipsizing are set again on every bind, for new rows and
            // recycled ones alike.
            holder.txt_title.setLines(2);
            holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_subTitle.setLines(2);
            holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.txt_title.setText(item.getTitle());
            holder.txt_subTitle.setText(item.getDescription());
            // The image key comes from the item id as a string plus fixed arguments, and it is
            // combined with parentItem and the item's time to build the image URL.
            holder.pis = MousekeTools.getImagePis(new StringBuilder(String.valueOf(item.getItemId())).toString(), "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
            holder.spotliveImageView.setImageUrl(item.getImage(), MousekeTools.makeImageUrl(YaoyiyaoFavoritesModule.this.parentItem, item.getTime(), holder.pis), holder.pis, null, Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
            return convertView;
        }
    }
}
