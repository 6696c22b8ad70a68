/*
 * Lists the goods held by the shared ShoppingPeople.shoppingPeople cart as rows with a title, a
 * price and a quantity button, reading the cart on every call. Each row's ControlNumberButton gets
 * a fresh FastOrderCatPriceListener bound to that row's Goods and ViewHolder. That listener writes
 * quantity changes back to the cart, notifies the optional SortCatListener and refreshes the row
 * price. Rows are recycled through a ViewHolder kept in the view tag.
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
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class FastOrderCatAdapter extends BaseAdapter {
    Context context;
    LinearLayout layout;
    LinearLayout.LayoutParams params;
    /**
     * Optional; it may stay null, and FastOrderCatPriceListener checks for null before calling
     * syncGoodsNum().
     */
    FastOrderModule.SortCatListener sortCatListener;

    public FastOrderCatAdapter(Context con) {
        context = con;
        // The title, price and quantity button each get a third of the screen width, e.g. 1080 px
        // gives 360 px per cell; all three share this one params object.
        int width = SpotliveTabBarRootActivity.getScreenWidth()
                / 3;
        params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    static final class ViewHolder {
        TextView tvTitle;
        TextView price;
        ControlNumberButton numberButton;
    }

    public void setSortCatListener(
            FastOrderModule.SortCatListener sortCatListener) {
        this.sortCatListener = sortCatListener;
    }

    @Override
    public int getCount() {
        return ShoppingPeople.shoppingPeople.getShops().size();
    }

    @Override
    public Object getItem(int position) {
        return ShoppingPeople.shoppingPeople.getShops().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Indexes the live cart list, so position must be below the current getCount() when the
        // row is drawn.
        final Goods data = (Goods) ShoppingPeople.shoppingPeople.getShops()
                .get(position);
        ViewHolder viewHolder = null;
        // New views are inflated and styled once; recycled views reuse the ViewHolder from their
        // tag, so the styling is not repeated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            layout = (LinearLayout) View
                    .inflate(context, ResourceRegistry
                            .getResourceId("R.layout.fast_order_cat_list_item"),
                            null);
            viewHolder.tvTitle = (TextView) layout.findViewById(ResourceRegistry
                    .getResourceId("R.id.fast_order_cat_item_title"));
            viewHolder.price = (TextView) layout.findViewById(ResourceRegistry
                    .getResourceId("R.id.fast_order_cat_item_money"));
            viewHolder.numberButton = (ControlNumberButton) layout
                    .findViewById(ResourceRegistry
                            .getResourceId("R.id.fast_order_cat_item_add"));

            viewHolder.tvTitle.setSingleLine();
            viewHolder.price.setSingleLine();
            viewHolder.tvTitle.setTextColor(ThemeColors.colorSlateGray);
            viewHolder.price.setTextColor(ThemeColors.colorSlateGray);
            viewHolder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            // Row text is four units smaller than the configured window title size.
            viewHolder.tvTitle.setTextSize(DalratorConfSetting.window_title_txtsize - 4);
            viewHolder.price.setTextSize(DalratorConfSetting.window_title_txtsize - 4);

            viewHolder.tvTitle.setLayoutParams(params);
            viewHolder.price.setLayoutParams(params);
            viewHolder.numberButton.setLayoutParams(params);

            viewHolder.price.setGravity(Gravity.CENTER);

            convertView = layout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for both new and recycled rows, so every value left by the row's previous
        // goods is overwritten here.
        viewHolder.tvTitle.setText(data.getGoodsName());
        viewHolder.price.setText("¥"
                + ShoppingPeople.shoppingPeople.getPriceFromGoods(data));
        viewHolder.numberButton.setCount(data.getGoodsNum());
        // The goods' inventory is passed as the button's maximum count.
        viewHolder.numberButton.setMaxNumber(data.getGoodsInventory());

        // A new listener replaces the one from the row's previous goods, so quantity changes go to
        // the goods shown now.
        viewHolder.numberButton
                .setPriceListener(new FastOrderCatPriceListener(this, data, viewHolder));

        return convertView;
    }
}
