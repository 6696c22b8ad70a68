/*
 * Shows an item's children as a three-column image grid below an optional title bar. getView
 * builds the layout once and caches it, and it records the item. initView must follow it: it caps
 * the children at itemCount, sizes the grid to its full content height, binds the adapter and
 * wires clicks to MousekeTools.displayNextUi. The spacing and gridItemcolumnsW values computed in
 * getView are shared with the height calculation and with the inner adapter. Within each row,
 * cells take the height of the row's first item.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class TouchAlignleftGridview extends TouchParent implements TouchSetItemInterface {

	private LinearLayout mainLayout;

	private GridView gridview;
	private TouchGridView3x3ImageTitleAndSubAdapter gridAdapter;
	private RelativeLayout part3TitleLayout;
	private TextView part3Title;

	/**
	 * Row grouping in getGridViewHeight and initIconP uses a literal 3, so it only matches the
	 * layout while this stays 3.
	 */
	private int columns = 3;
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private List showItems;

	/**
	 * Holds the children actually shown. Click positions index into this list, so it must stay the
	 * same list the adapter was given.
	 */
	List currentItems;

	public TouchAlignleftGridview(Context context) {
		super(context);
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		// The view tree is built only on the first call; later calls reuse it and only replace the
		// stored item.
		if (mainLayout == null) {
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			part3TitleLayout = (RelativeLayout) View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.macro_more_layout"), null);
			part3TitleLayout.findViewById(ResourceRegistry.getResourceId("R.id.macro_more_check_bottom_line")).setVisibility(View.VISIBLE);
			part3Title = (TextView) part3TitleLayout.findViewById(ResourceRegistry.getResourceId("R.id.macro_more_title"));
			part3Title.setTextSize(titleTxtSize);
			part3Title.setTextColor(ThemeColors.colorGray);

			// Gap used for grid spacing and for the outer padding; e.g. a 720 px screen gives 12.
			spacing = (SpotliveTabBarRootActivity.getScreenWidth() / 60);
			// Four gaps are subtracted: padding on the left and right plus two gaps between three
			// columns. For example, (720 - 48) / 3 = 224.
			gridItemcolumnsW = (SpotliveTabBarRootActivity.getScreenWidth() - 4 * spacing) / columns;

			gridview = (GridView) View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.touch_alignleft_gridview"), null);
			gridview.setVerticalSpacing(spacing);
			gridview.setHorizontalSpacing(spacing);
			gridview.setColumnWidth(gridItemcolumnsW);
			gridview.setNumColumns(columns);

			mainLayout.addView(part3TitleLayout, params);
			mainLayout.addView(gridview, params);

			// Padding is applied after the children are added and uses the same spacing as the
			// grid gaps, so the column-width arithmetic above holds.
			mainLayout.setPadding(spacing, spacing, spacing, spacing);
		}
		return mainLayout;
	}

	private void initUi(Item item) {
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		// When there are itemCount children or fewer, the fetched list is shared rather than
		// copied.
		if (showItems.size() <= itemCount) currentItems = showItems;
		else {
			currentItems = new ArrayList();
			for (int i = 0; i < itemCount; i++)
				currentItems.add(showItems.get(i));
		}
		// Title visibility is set again on every initUi, so it follows whichever item was last
		// passed to getView.
		if (MousekeTools.hideTitle(item)) {
			part3TitleLayout.setVisibility(View.GONE);
			part3Title.setPadding(0, 0, 0, 0);
		} else {
			part3TitleLayout.setVisibility(View.VISIBLE);
			part3Title.setPadding(pad_total_layout, pad_total_layout, pad_total_layout, pad_total_layout);
		}
		part3Title.setText(item.getTitle());
		gridAdapter = new TouchGridView3x3ImageTitleAndSubAdapter(mContext, currentItems);
		// The grid's height is set to its full content height below, rather than left to scroll,
		// so the grid can sit inside an outer scrolling container.
		int gridViewHieght = getGridViewHeight();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, gridViewHieght);
		android.widget.AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		gridview.setLayoutParams(params);
		mainLayout.setLayoutParams(params1);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops taps that arrive too soon after a previous one.
				if (!AvoidDoubleClick.clickAble()) return;
				Item showItemDetail = (Item) currentItems.get(position);
				// getType must hold an integer string, or parseInt throws.
				MousekeTools.displayNextUi(showItemDetail.getItemId(), showItemDetail.getParentId(), Integer.parseInt(showItemDetail.getType()),
						showItemDetail.getOption1(), showItemDetail.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
			}
		});
	}

	int spacing;
	int gridItemcolumnsW;

	/**
	 * Adds the first item's scaled image height plus one spacing for each row of three. For
	 * example, 7 items give rows starting at 0, 3 and 6, which is three rows. An empty list
	 * returns 0.
	 */
	private int getGridViewHeight() {
		int height = 0;
		int size = currentItems.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				// For every i where i % 3 == 0, this index equals i, so it always points at the
				// row's first item.
				int index = i / 3 * 3;
				if (i % 3 == 0) {
					Item item = (Item) currentItems.get(index);
					BitmapDisplaySize displaySize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(gridItemcolumnsW, item);
					height += displaySize.getHeight() + spacing;
				}
			}
		}
		return height;
	}

	@Override
	public void initView() {
		// parentItem is read by the adapter when it builds image URLs, so it must be set before
		// the adapter's getView runs.
		parentItem = item;
		initUi(item);
	}

	class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subTitle;
		PostImageState pis;
	}

	/**
	 * Binds each child to a cell showing its image and, unless the item hides it, its title. Each
	 * cell is resized to the scaled height of the first image in its row.
	 */
	class TouchGridView3x3ImageTitleAndSubAdapter extends BaseAdapter {
		int imgSize = 0;
		Context context;
		List currentItems;
		BitmapDisplaySize displaySize;
		LinearLayout.LayoutParams iconParams;
		android.widget.AbsListView.LayoutParams layoutParams;
		RelativeLayout layout;

		public TouchGridView3x3ImageTitleAndSubAdapter(Context context, List currentItems) {
			this.context = context;
			this.currentItems = currentItems;
			// These starting params are placeholders; initIconP replaces both before each cell
			// uses them.
			iconParams = new LinearLayout.LayoutParams(0, 0);
			iconParams.gravity = android.view.Gravity.CENTER;
			layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, SpotliveTabBarRootActivity.getScreenWidth() / 3);
		}

		public int getCount() {
			return currentItems.size();
		}

		public Object getItem(int position) {
			// Returns the position instead of the item; the click listener reads currentItems
			// directly.
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The inflated view is kept in the shared layout field as well as being returned
				// as the cell.
				layout = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.touch_gridview_3x3_img_title_sub"), null);
				layout.setGravity(android.view.Gravity.CENTER);
				holder.siv = (SpotliveImageView) layout.findViewById(ResourceRegistry.getResourceId("R.id.touch_gridview_3x3_img_title_sub_img"));
				holder.title = (TextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.touch_gridview_3x3_img_title_sub_title"));
				holder.subTitle = (TextView) layout.findViewById(ResourceRegistry.getResourceId("R.id.touch_gridview_3x3_img_title_sub_subtitle"));
				holder.title.setTextColor(ThemeColors.colorGray);
				holder.subTitle.setTextColor(ThemeColors.colorGray);
				// Both labels start hidden; the subtitle is never shown again, and the title is
				// shown later in getView when the item allows it.
				holder.subTitle.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				convertView = layout;
				convertView.setBackgroundColor(Color.TRANSPARENT);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Item item = (Item) currentItems.get(position);
			// Must run before the two setLayoutParams calls below, which read the fields it
			// replaces.
			initIconP(position);
			holder.siv.setLayoutParams(iconParams);
			convertView.setLayoutParams(layoutParams);

			// Recycled cells keep their old visibility, so both branches set it.
			if (MousekeTools.hideTitle(item)) holder.title.setVisibility(View.GONE);
			else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(item.getTitle());
			}
			// displaySize is never assigned in this adapter, so it is passed as null.
			holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			String url = MousekeTools.makeImageUrl(parentItem, item.getTime() + "", holder.pis);
			holder.siv.setImageUrl(item.getImage(), url, holder.pis, displaySize, DalratorConfSetting.defaultFallbackResource, true);
			return convertView;
		}

		private void initIconP(int position) {
			// Rounds down to the row's first position, e.g. 4 becomes 3, so every cell in a row
			// gets the same height.
			int index = 3 * (position / 3);
			Item item = (Item) currentItems.get(index);
			int bitmapWidth = gridItemcolumnsW;
			BitmapDisplaySize displaySize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(bitmapWidth, item);
			int height = displaySize.getHeight();
			// Cell and icon share one size: the column width by the scaled height of the row's
			// first image.
			iconParams = new LinearLayout.LayoutParams(bitmapWidth, height);
			layoutParams = new AbsListView.LayoutParams(bitmapWidth, height);
		}
	}
}
