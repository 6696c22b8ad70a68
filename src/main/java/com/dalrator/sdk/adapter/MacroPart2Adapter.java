/*
 * Feeds a list view with rows built from a list of Item objects. Each row is inflated once from a
 * layout found by name through ResourceRegistry, and its views are kept in a
 * SingleItemModuleViewHolder on the row's tag, then refilled when the row is reused. Sizes are
 * read from DalratorConfSetting at construction, and each picture URL is derived from the parent
 * item together with the row's own item.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.List;

/**
 * Rows of the second part of a "macro" (Glendo) page: picture on the left,
 * title and subtitle on the right, one row per item.
 */
public class MacroPart2Adapter extends BaseAdapter {
	Context context;
	Item parentItem;
	List part2Items;
	int imgSize;
	int textSize;

	public MacroPart2Adapter(Context context, Item parentItem) {
		this.context = context;
		this.parentItem = parentItem;
		// Two thirds of the list icon size with integer division, e.g. 100 gives 66; it is used as
		// both the width and the height of the row picture.
		imgSize = DalratorConfSetting.ListViewIconSize * 2 / 3;
		textSize = DalratorConfSetting.listview_title_text_size - 3;
	}

	public void setPart2Items(List part2Items) {
		this.part2Items = part2Items;
	}

	@Override
	public int getCount() {
		// There are zero rows until setPart2Items supplies a list; setting a list does not itself
		// notify the view.
		return part2Items == null ? 0 : part2Items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Item; a caller that wants the item must read
		// part2Items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		SingleItemModuleViewHolder holder;
		// Only a fresh row gets its views looked up and styled; a recycled row reuses the holder
		// stored in its tag.
		if (contentView == null) {
			holder = new SingleItemModuleViewHolder();
			contentView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.macro_part2_item"), null);
			holder.spotliveImageView = (SpotliveImageView) contentView
					.findViewById(ResourceRegistry.getResourceId("R.id.macro_part2_item_img"));
			holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
			holder.txt_title = (TextView) contentView.findViewById(ResourceRegistry.getResourceId("R.id.macro_part2_item_title"));
			holder.txt_subTitle = (TextView) contentView
					.findViewById(ResourceRegistry.getResourceId("R.id.macro_part2_item_subtitle"));
			holder.txt_title.setTextSize(textSize);
			holder.txt_title.setSingleLine();
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			// The subtitle is two units smaller than the title, capped at two lines and ending
			// with an ellipsis.
			holder.txt_subTitle.setTextSize(textSize - 2);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
			contentView.setTag(holder);
		} else {
			holder = (SingleItemModuleViewHolder) contentView.getTag();
		}
		// The list must hold Item objects, or this cast fails.
		Item item = (Item) part2Items.get(position);
		holder.txt_title.setText(item.getTitle());
		holder.txt_subTitle.setText(item.getSubtitle());

		// Image state for this row: the item id as text, then fixed values for the mosaic style
		// and the "0_0" crop.
		holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1",
				DalratorConfSetting.backGroundImageSize, "mosaic", "0_0");
		// The URL is derived from the parent item, the row item's time as text and the image state
		// just built.
		String imgUrl = MousekeTools.makeImageUrl(parentItem, item.getTime() + "", holder.pis);
		holder.spotliveImageView.setImageUrl(item.getImage(), imgUrl, holder.pis, null,
				DalratorConfSetting.defaultFallbackResource, true);
		return contentView;
	}
}
