/*
 * Shows an item's children as a three-column grid of small square icons with one-line titles,
 * under a title bar. getView builds the layout once and caches it, and initView must follow it: it
 * fetches the children, caps them at itemCount, binds the adapter and wires clicks to
 * MousekeTools.displayNextUi. The adapter sizes every icon from the screen width, so all cells are
 * the same height. parentItem, set in initView, is read by the adapter when it builds image URLs.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

public class TouchGridView3x3ImgAndTitle extends TouchParent implements
		TouchSetItemInterface {

	private LinearLayout mainLayout;

	private DalratorGridView gridview;
	private TouchGridView3x3ImageAndeTitleAdapter gridAdapter;
	private RelativeLayout part3TitleLayout;
	private TextView part3Title;

	private int columns = 3;
	/**
	 * Both the title bar and the grid are added with these shared fill-parent params.
	 */
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	List showItems;

	public TouchGridView3x3ImgAndTitle(Context context) {
		super(context);
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		if (mainLayout == null) {
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			part3TitleLayout = (RelativeLayout) View
					.inflate(
							mContext,
							ResourceRegistry
									.getResourceId("R.layout.macro_more_layout"),
							null);
			part3TitleLayout.findViewById(
					ResourceRegistry
							.getResourceId("R.id.macro_more_check_bottom_line"))
					.setVisibility(View.VISIBLE);
			part3Title = (TextView) part3TitleLayout.findViewById(ResourceRegistry
					.getResourceId("R.id.macro_more_title"));
			// Title visibility is decided only when the layout is first built, from the item
			// passed at that time; later calls to getView do not revisit it.
			if (MousekeTools.hideTitle(item)) {
				part3TitleLayout.setVisibility(View.GONE);
				part3Title.setPadding(0, 0, 0, 0);
			} else {
				part3TitleLayout.setVisibility(View.VISIBLE);
				part3Title.setPadding(pad_total_layout, pad_total_layout,
						pad_total_layout, pad_total_layout);
			}

			part3Title.setTextSize(titleTxtSize);
			part3Title.setTextColor(ThemeColors.colorGray);

			// Columns take equal shares of the screen width, e.g. 720 / 3 = 240 px, with no
			// spacing subtracted.
			int bitmapWidth = SpotliveTabBarRootActivity.getScreenWidth()
					/ columns;

			gridview = (DalratorGridView) View
					.inflate(
							mContext,
							ResourceRegistry
									.getResourceId("R.layout.touchset_gridview"),
							null);
			Drawable background = new ColorDrawable(ThemeColors.colorWhite);
			// Alpha 60 out of 255 leaves the white background mostly transparent.
			background.setAlpha(60);
			gridview.setBackgroundDrawable(background);
			gridview.setColumnWidth(bitmapWidth);
			gridview.setNumColumns(columns);
			// A transparent selector means taps show no highlight.
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

			mainLayout.addView(part3TitleLayout, params);
			mainLayout.addView(gridview, params);
		}
		return mainLayout;
	}

	private void initUi(Item item) {
		showItems = MousekeTools
				.getShowItems(item.getItemId(), 0, 1);
		List currentItems = new ArrayList();
		// Takes the first itemCount children when there are more; otherwise the fetched list is
		// used as it is.
		if (showItems.size() > itemCount) {
			for (int i = 0; i < itemCount; i++) {
				currentItems.add(showItems.get(i));
			}
		} else {
			currentItems = showItems;
		}
		part3Title.setText(item.getTitle());
		gridAdapter = new TouchGridView3x3ImageAndeTitleAdapter(mContext,
				currentItems);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Indexing showItems gives the same item as the adapter's list, because that list
				// is a prefix of showItems and positions stay below its size.
				Item showItemDetail = (Item) (showItems
						.get(position));
				MousekeTools.displayNextUi(showItemDetail.getItemId(),
						showItemDetail.getParentId(),
						Integer.parseInt(showItemDetail.getType()),
						showItemDetail.getOption1(),
						showItemDetail.getSpotLayout(), SpotLiveEngine.userInfo,
						mContext);
			}
		});
	}

	@Override
	public void initView() {
		// Must be set before the adapter binds cells, since makeImageUrl reads it.
		parentItem = item;
		initUi(item);
	}

	class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		PostImageState pis;
	}

	/**
	 * Every cell gets the same size: a square icon one eighth of the screen wide, centered
	 * vertically, next to a one-line title.
	 */
	class TouchGridView3x3ImageAndeTitleAdapter extends BaseAdapter {
		int imgSize = 0;
		int textSize = 0;
		int padLeft = 0;
		Context context;
		List currentItems;
		BitmapDisplaySize displaySize;
		AbsListView.LayoutParams layoutParams;
		RelativeLayout.LayoutParams iconParams;
		RelativeLayout layout;

		public TouchGridView3x3ImageAndeTitleAdapter(Context context,
				List currentItems) {
			this.context = context;
			this.currentItems = currentItems;
			// For example, a 720 px screen gives 90 px icons, 120 px cell height and a 9 px
			// margin.
			imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setWidth(imgSize);
			displaySize.setHeight(imgSize);
			// Cell height is four thirds of the icon size, which leaves room around the icon for
			// its margins.
			layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, imgSize * 4 / 3);
			iconParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
			iconParams
					.addRule(RelativeLayout.CENTER_VERTICAL);
			int pad = imgSize / 10;
			iconParams.setMargins(pad, pad, pad, pad);
			// padLeft is computed here but not read in this adapter.
			textSize = (int) MousekeTools.getRightSize(12, 10, 16);
			padLeft = (int) MousekeTools.getRightSize(3, 2, 8);
		}

		public int getCount() {
			return currentItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				layout = (RelativeLayout) View
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.touch_gridview_3x3_imgandtitle"),
								null);
				// Sizing is applied only when a cell is first inflated; recycled cells keep it,
				// since every cell uses the same size.
				layout.setLayoutParams(layoutParams);
				holder.siv = (SpotliveImageView) layout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.touch_gridview_3x3_imgandtitle_img"));
				holder.siv.setLayoutParams(iconParams);
				holder.title = (TextView) layout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.touch_gridview_3x3_imgandtitle_title"));
				holder.title.setTextColor(ThemeColors.colorGray);
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same prefix reasoning as in the click listener: position is below getCount, so
			// showItems returns the adapter's item.
			Item item = (Item) showItems.get(position);
			holder.title.setSingleLine();
			holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1",
					DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			String url = MousekeTools.makeImageUrl(parentItem, item.getTime()
					+ "", holder.pis);
			// displaySize here is the fixed imgSize square set in the constructor.
			holder.siv.setImageUrl(item.getImage(), url, holder.pis,
					displaySize, DalratorConfSetting.defaultFallbackResource,
					true);
			holder.title.setText(item.getTitle());
			holder.title.setSingleLine();
			// Together with the single-line setting, long titles end in an ellipsis instead of
			// wrapping and changing the cell's height.
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			holder.title.setTextSize(textSize);
			return convertView;
		};
	}

}
