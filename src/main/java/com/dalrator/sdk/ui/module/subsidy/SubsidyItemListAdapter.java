/*
 * Binds a list of Item records to grid or list cells that each show a square image and a gray
 * title. The square image side is a quarter of the screen width, computed once in the constructor,
 * and setItems must be called before the view asks for a count. Rows reuse their view holder
 * through the convert view's tag.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SubsidyItemListAdapter extends BaseAdapter {
    List items;
    Context context;
    /**
     * Cell titles are three units smaller than the window title size.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 3;
    LinearLayout.LayoutParams iconParams;

    public SubsidyItemListAdapter(Context context) {
        this.context = context;
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        // For a screen 1080 pixels wide, each icon is 270 by 270.
        iconParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
    }


    public void setItems(List items) {
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) items.get(position);
        SingleItemModuleViewHolder holder = null;
        // Views are inflated only once per recycled cell; later calls reuse the holder stored in
        // the tag and only rebind the title and image.
        if (null == convertView) {
            holder = new SingleItemModuleViewHolder();
            convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.choose_car_item_item"),
                    null);
            holder.spotliveImageView = (SpotliveImageView) convertView
                    .findViewById(ResourceRegistry.getResourceId("R.id.choose_car_item_item_img"));
            holder.spotliveImageView.setLayoutParams(iconParams);
            holder.txt_title = (TextView) convertView.findViewById(ResourceRegistry
                    .getResourceId("R.id.choose_car_item_item_title"));
            holder.txt_title.setTextSize(txtSize);
            holder.txt_title.setTextColor(ThemeColors.colorGray);
            convertView.setTag(holder);
        } else {
            holder = (SingleItemModuleViewHolder) convertView.getTag();
        }

        holder.txt_title.setText(item.getTitle());
        // The image state is keyed on the item id, and the cache key is built from the item's time
        // together with that state.
        holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "0", DalratorConfSetting.backGroundImageSize,
                "explorer", "0_0");
        String image1Md5 = MousekeTools.makeImageUrl(null, item.getTime() + "", holder.pis);
        holder.spotliveImageView.setImageUrl(item.getImage(), image1Md5, holder.pis, null,
                Integer.valueOf(DalratorConfSetting.defaultFallbackResource), true);
        return convertView;
    }
}
