package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that renders Item records as cards with an image, a one-line title, an optional
 * two-line subtitle and optional original and current prices. Views are recycled through a holder
 * stored as the view tag, so styling runs once per new view while the item content is reset on
 * every bind. The image height follows the item's display size for the configured icon width, but
 * never drops below a 3:4 minimum. asUserInfoIcon sets a flag that is passed to the image view on
 * every later bind.
 */
public class MMItemAdapter extends BaseAdapter {

    Context context;
    LinearLayout.LayoutParams minIconP, currentIconP;
    int iconWidth, minHeight, layoutPad;
    /**
     * Base size is three below the window title size. The description and struck price subtract 3
     * more and the current price 2 more, so a title of 18 gives 15, 12 and 13.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 3;
    boolean asUserInfoIcon = false;

    public MMItemAdapter(Context context, int iconWidth, int layoutPad) {
        this.context = context;
        // The minimum height is three quarters of the width, rounded down by integer division; a
        // width of 200 gives 150.
        minHeight = 3 * iconWidth / 4;
        minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
        // 居中显示.
        minIconP.gravity = Gravity.CENTER;

        this.items = new ArrayList();

        this.iconWidth = iconWidth;
        this.layoutPad = layoutPad;
    }

    public void asUserInfoIcon() {
        asUserInfoIcon = true;
    }

    /**
     * setItems keeps the caller's list itself, and getCount reads its size on every call.
     */
    List items;

    public void setItems(List items) {
        this.items = items;
    }

    int count;

    @Override
    public int getCount() {
        count = items.size();
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        MyViewHolder holder;

        if (null == arg1) {
            holder = new MyViewHolder();
            arg1 = View.inflate(context, ResourceRegistry.getResourceId("R.layout.choose_tirekind_goods_item"), null);
            arg1.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);

            holder.siv = (SpotliveImageView) arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_icon"));
            holder.name = (TextView) arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_name"));
            holder.desc = (TextView) arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_desc"));
            holder.currentPrice = (TextView) arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price"));
            holder.yuanjia = (TextView) arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_yuanjia"));
            // Adds the strike-through flag together with anti-aliasing so the original price
            // appears crossed out.
            holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 加横线

            holder.name.setTextSize(-1);
            holder.desc.setTextSize(txtSize - 3);
            holder.currentPrice.setTextSize(txtSize - 2);
            holder.yuanjia.setTextSize(txtSize - 3);
            holder.name.setLines(1);
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
            holder.desc.setLines(2);
            holder.desc.setEllipsize(TextUtils.TruncateAt.END);

            holder.name.setTextColor(ThemeColors.colorSlateGray);
            holder.desc.setTextColor(ThemeColors.colorSlateGray);
            holder.currentPrice.setTextColor(ThemeColors.colorBrick);
            holder.yuanjia.setTextColor(Color.GRAY);
            arg1.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));

            // The holder is stored as the tag so the else branch can reuse the looked-up child
            // views.
            arg1.setTag(holder);
        } else {
            holder = (MyViewHolder) arg1.getTag();
        }
        
        Item item = (Item) items.get(arg0);
        int height = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(iconWidth, item).getHeight();
        // Heights below minHeight use the shared minimum params, and taller ones get new params on
        // each bind. With width 200, a computed 120 uses 150 and a computed 300 uses 300.
        if (height < minHeight)
            holder.siv.setLayoutParams(minIconP);
        else{
            currentIconP = new LinearLayout.LayoutParams(iconWidth, height);
            holder.siv.setLayoutParams(currentIconP);
        }

        holder.name.setText(item.getTitle());

		String subtitle = item.getSubtitle();
		// The subtitle is hidden when it is empty or the literal text "null"; equals is called on
		// it, so it must not be null.
		if (!subtitle.equals("") && !"null".equals(subtitle)) {
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(item.getSubtitle());
		} else {
			holder.desc.setVisibility(View.GONE);
		}
		// Option5 fills the struck-through original price and option6 the current price, each
		// prefixed with a yuan sign and hidden when empty.
		String yuanjiaPrice = item.getOption5();
		String money = item.getOption6();
		
		if (yuanjiaPrice.equals("")) {
			holder.yuanjia.setVisibility(View.GONE);
		} else {
			holder.yuanjia.setText("¥" + yuanjiaPrice);
			holder.yuanjia.setVisibility(View.VISIBLE);
		}

		if (money.equals("")) {
			holder.currentPrice.setVisibility(View.GONE);
		} else {
			holder.currentPrice.setText("¥" + money);
			holder.currentPrice.setVisibility(View.VISIBLE);
		}

		// The whole price row hides only when both prices are empty.
		if (yuanjiaPrice.equals("") && money.equals("")) {
			arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_layout")).setVisibility(View.GONE);
		} else {
			arg1.findViewById(ResourceRegistry.getResourceId("R.id.goods_item_price_layout")).setVisibility(View.VISIBLE);
		}

		// The fallback is set before setImageUrl runs, so a recycled view starts from it rather
		// than from the previous item's picture.
		holder.siv.setImageResource(DalratorConfSetting.defaultFallbackResource);
		// The request state is kept on the holder and replaces the one left from the view's
		// previous item.
		holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize,
				"explorer", "0_0");
		String imageUrl = MousekeTools.makeImageUrl(null, item.getTime(), holder.pis);
		holder.siv.setImageUrl(item.getImage(), imageUrl, holder.pis, null, DalratorConfSetting.defaultFallbackResource,
				asUserInfoIcon);

        return arg1;
    }

    /**
     * Holds the cached child views and the last image request for one recycled row.
     */
    class MyViewHolder {
        SpotliveImageView siv;
        TextView name;
        TextView desc;
        TextView currentPrice, yuanjia;
        PostImageState pis;
    }
}
