/*
 * Drives a category menu. Each row shows the title of an Item from menuList, and the row at
 * currentPosition gets the selected background and brick text color while the other rows get the
 * unselected look. setSelectPosition moves the highlight and redraws the list. menuList must be
 * set before the list asks for its count, because getCount() reads it directly.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.List;

public class FastOrderMenuAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row is highlighted until setSelectPosition is called.
     */
    int currentPosition = 0;
    /**
     * Raw list whose entries are cast to CoreData.Item in getView, so any other element type fails
     * there with a ClassCastException.
     */
    List menuList;
    LinearLayout layout;
    Context context;

    public FastOrderMenuAdapter(Context con) {
        context = con;
    }

    public void setMenuList(List menuList) {
        this.menuList = menuList;
    }

    public void setSelectPosition(int position) {
        currentPosition = position;
        // The redraw is needed because the highlight is applied only inside getView.
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView title;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            layout = (LinearLayout) View.inflate(context, ResourceRegistry
                    .getResourceId("R.layout.fast_order_menu_item"), null);
            viewHolder.title = (TextView) layout.findViewById(ResourceRegistry
                    .getResourceId("R.id.fast_order_menu_item_title"));

            viewHolder.title.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.title.setSingleLine();
            viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.title.setTextSize(DalratorConfSetting.window_title_txtsize - 4);
            
            convertView = layout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(((Item) menuList.get(position)).getTitle());

        // Both branches set the background and the text color, because a recycled view may still
        // carry the other state.
        if (currentPosition == position) {
            viewHolder.title.setBackgroundResource(ResourceRegistry
                    .getResourceId("R.drawable.quick_left_select"));
            viewHolder.title.setTextColor(ThemeColors.colorBrick);
        } else {
            viewHolder.title.setBackgroundResource(ResourceRegistry
                    .getResourceId("R.drawable.quick_left_unselect"));
            viewHolder.title.setTextColor(ThemeColors.colorSlateGray);
        }

        return convertView;
    }
}
