/*
 * Lays out up to cloumn*line item tiles in two horizontal rows, and places a hidden grid panel
 * under each row. Tapping a tile selects it, loads that item's child entries into one shared
 * adapter, and shows the panel under the tapped tile's row while hiding the other. Tapping the
 * selected tile again collapses its panel. Call setItems before createView, which rebuilds all
 * child views on each call. The grid's buttons open the next screen for their entry.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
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

/**
 * The raw List fields hold Item and Touch58Image objects, which the code casts on each read; this
 * annotation silences the warnings those casts cause.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class Touch58LineView extends LinearLayout {

	public Touch58LineView(Context context) {
		super(context);
		this.context = context;
	}

	public Touch58LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Touch58LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// 一行最多几个
	public static int cloumn = 4;
	// 几行
	public static int line = 2;
	// Kept so createView and the adapter can create child views and inflate the grid layout
	// outside the constructors.
	Context context;
	// Must be non-null before createView runs, since createView reads its size and its first
	// element.
	List items;
	List touch58Images;
	// Holds the first items, at most cloumn*line of them; a tile's index is its position in this
	// list, and the click handler looks the item up by that index.
	List currentItems;
	LinearLayout top;
	LinearLayout bottom;

	DalratorGridView gridView_top;
	DalratorGridView gridView_bottom;
	Touch58Adapter touch58Adapter;
	LinearLayout.LayoutParams touch58ImageParams;
	// Each container wraps one inflated grid; save_bottom is only assigned when a second row is
	// built.
	LinearLayout save_top;
	LinearLayout save_bottom;
	// Static so the nested static Touch58Image class can read it; createView sets it before it
	// builds any tile.
	static int textSize;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	// Stores the reference as given; nothing is built until createView is called.
	public void setItems(List items) {
		this.items = items;
	}

	public void createView() {
		// Removing the old children first lets repeated calls rebuild the view rather than append
		// to it.
		removeAllViewsInLayout();
		textSize = (int) MousekeTools.getRightSize(13, 10, 15);
		int size = items.size();
		// An empty list returns here, so the view stays empty and its orientation is not set.
		if (size == 0)
			return;
		setOrientation(LinearLayout.VERTICAL);
		int imageWidth;
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Each tile gets an equal share of the screen width, for example 1080 / 4 = 270 px.
		imageWidth = screenWidth / cloumn;
		touch58ImageParams = new LinearLayout.LayoutParams(imageWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		currentItems = new ArrayList();
		int startPosition = 0;
		int endPosition;
		// 最多显示 cloumn * line 个
		if (size <= cloumn * line) {
			// For example, 5 items show all 5, while 10 items are cut to 4 * 2 = 8.
			endPosition = size;
		} else {
			endPosition = cloumn * line;
		}

		for (int i = startPosition; i < endPosition; i++) {
			Item item = (Item) items.get(i);
			currentItems.add(item);
		}

		top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		int currentItemLength = currentItems.size();
		touch58Images = new ArrayList();
		// The display size comes only from the first item, and every tile reuses it.
		BitmapDisplaySize displaySize = MousekeTools
				.getBitmapDisplaySizeFromItemAndWidth(imageWidth,
						(Item) this.items.get(startPosition));
		// Everything fits in the top row, so only the top grid panel is built.
		if (currentItemLength <= cloumn) {
			save_top = new LinearLayout(context);
			save_top.setOrientation(LinearLayout.VERTICAL);
			gridView_top = (DalratorGridView) View
					.inflate(
							context,
							ResourceRegistry
									.getResourceId("R.layout.gridview_touch58"),
							null);
			save_top.addView(gridView_top);
			for (int i = 0; i < currentItemLength; i++) {
				Touch58Image touch58Image = new Touch58Image(context);
				touch58Image.setBitmapDisplaySize(displaySize);
				touch58Image.setLayoutParams(touch58ImageParams);
				touch58Image.setIndex(i);
				touch58Images.add(touch58Image);
				touch58Image.setImageAndTitle((Item) currentItems.get(i));
				top.addView(touch58Image);
			}
			addView(top);
			addView(save_top);
		} else {
			// Two rows: the first cloumn items go on top and the rest go below; with 6 items,
			// indices 0 to 3 are on top and 4 and 5 are below.
			save_top = new LinearLayout(context);
			save_top.setOrientation(LinearLayout.VERTICAL);
			gridView_top = (DalratorGridView) View
					.inflate(
							context,
							ResourceRegistry
									.getResourceId("R.layout.gridview_touch58"),
							null);
			save_top.addView(gridView_top);

			save_bottom = new LinearLayout(context);
			save_bottom.setOrientation(LinearLayout.VERTICAL);
			gridView_bottom = (DalratorGridView) View
					.inflate(
							context,
							ResourceRegistry
									.getResourceId("R.layout.gridview_touch58"),
							null);
			save_bottom.addView(gridView_bottom);
			for (int i = 0; i < cloumn; i++) {
				Touch58Image touch58Image = new Touch58Image(context);
				touch58Image.setLayoutParams(touch58ImageParams);
				touch58Image.setBitmapDisplaySize(displaySize);
				touch58Image.setIndex(i);
				touch58Images.add(touch58Image);
				touch58Image.setImageAndTitle((Item) currentItems.get(i));
				top.addView(touch58Image);
			}
			addView(top);
			addView(save_top);
			// Indices continue from cloumn, so every bottom tile has an index of at least cloumn,
			// which is what the click handler uses to tell the rows apart.
			for (int i_c = cloumn; i_c < currentItemLength; i_c++) {
				Touch58Image touch58Image = new Touch58Image(context);
				touch58Image.setLayoutParams(touch58ImageParams);
				touch58Image.setBitmapDisplaySize(displaySize);
				touch58Image.setIndex(i_c);
				touch58Images.add(touch58Image);
				touch58Image.setImageAndTitle((Item) currentItems.get(i_c));
				bottom.addView(touch58Image);
			}
			addView(bottom);
			addView(save_bottom);
		}
		// One adapter feeds both grids, so both show the same child list; the click handler keeps
		// at most one panel visible.
		touch58Adapter = new Touch58Adapter(context);
		if (save_top != null) {
			// The column width is fixed at a quarter of the screen, no matter what cloumn is set
			// to.
			gridView_top
					.setColumnWidth(SpotliveTabBarRootActivity.getScreenWidth() / 4);
			gridView_top.setAdapter(touch58Adapter);
			// Both panels start hidden and only appear when a tile is tapped.
			save_top.setVisibility(View.GONE);
			save_top.setBackgroundColor(getResources()
					.getColor(
							ResourceRegistry
									.getResourceId("R.color.touch58_gridview_bg")));
		}
		if (save_bottom != null) {
			gridView_bottom
					.setColumnWidth(SpotliveTabBarRootActivity.getScreenWidth() / 4);
			gridView_bottom.setAdapter(touch58Adapter);
			save_bottom.setVisibility(View.GONE);
			save_bottom.setBackgroundColor(getResources()
					.getColor(
							ResourceRegistry
									.getResourceId("R.color.touch58_gridview_bg")));
		}

		int touch58SizeS = touch58Images.size();
		for (int i = 0; i < touch58SizeS; i++) {
			final Touch58Image image = (Touch58Image) touch58Images.get(i);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter is reloaded with the tapped item's children before any
					// visibility change, and this also happens when a tile is being deselected.
					touch58Adapter.setShowItemsId(((Item) currentItems.get(
							image.getIndex())).getItemId());
					touch58Adapter.notifyDataSetChanged();
					// A second tap on the selected tile clears it and hides only the panel of that
					// tile's row.
					if (image.isSelect) {
						image.hideImg_btn();
						// With the default cloumn of 4, an index below 4 means the tile is in the
						// top row.
						if (image.getIndex() < 4) {
							if (save_top != null)
								hideView(save_top);
						} else {
							if (save_bottom != null)
								hideView(save_bottom);
						}
					} else {
						image.showImg_btn();
						if (image.getIndex() < 4) {
							if (save_top != null)
								showView(save_top);
							if (save_bottom != null)
								hideView(save_bottom);
						} else {
							if (save_top != null)
								hideView(save_top);
							if (save_bottom != null)
								showView(save_bottom);
						}
						// Clearing every other tile keeps at most one tile selected, to match the
						// single panel on show.
						for (int j = 0; j < touch58Images.size(); j++) {
							Touch58Image temp = (Touch58Image) touch58Images
									.get(j);
							if (!temp.equals(image)) {
								temp.hideImg_btn();
							}
						}

					}
				}
			});
		}
	}

	// The visibility is only written when it differs, which avoids needless layout passes.
	final void showView(View view) {
		if (view.getVisibility() != View.VISIBLE)
			view.setVisibility(View.VISIBLE);
	}

	final void hideView(View view) {
		if (view.getVisibility() != View.GONE)
			view.setVisibility(View.GONE);
	}

	// Caches the button of a recycled grid cell so getView can reuse it without building a new
	// one.
	class ViewHolder {
		AyButton ayButton;

		ViewHolder() {
		}
	}

	// Supplies the child entries of the last tapped tile as buttons; each button opens that
	// entry's screen.
	class Touch58Adapter extends BaseAdapter {
		Context context;
		AbsListView.LayoutParams params;
		LinearLayout layout;
		long itemId;
		List showItems;

		public Touch58Adapter(Context context) {
			this.context = context;
			int touch58AyButtonWidth;
			// Each button is a third of the screen width wide, taken from the host activity's
			// display metrics.
			touch58AyButtonWidth = SpotliveTabBarRootActivity.dm.widthPixels / 3;
			params = new AbsListView.LayoutParams(touch58AyButtonWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (showItems == null)
				showItems = new ArrayList();
		}

		/**
		 * The old list is cleared and then replaced by the result of MousekeTools.getShowItems, so
		 * getCount reflects the new item right away.
		 */
		public void setShowItemsId(long itemId) {
			this.itemId = itemId;
			showItems.clear();
			showItems = MousekeTools.getShowItems(itemId, 0, 1);
		}

		@Override
		public int getCount() {
			// This is 0 until the first setShowItemsId call, so the grids stay empty until a tile
			// is tapped.
			return showItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A new button is only built when no recycled view is given; otherwise the cached
			// holder is reused and only its text and listener are reset.
			if (convertView == null) {
				holder = new ViewHolder();
				holder.ayButton = new AyButton(context);
				holder.ayButton.setLayoutParams(params);
				holder.ayButton
						.setBackGroundResource(
								ResourceRegistry
										.getResourceId("R.drawable.touch58_aybutton_unselect"),
								ResourceRegistry
										.getResourceId("R.drawable.touch58_aybutton_select"),
								-1,
								-7829368);
				holder.ayButton.setTextSize(textSize);
				view = holder.ayButton;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Item item = (Item) showItems.get(position);
			holder.ayButton.setText(item.getTitle());
			holder.ayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// AvoidDoubleClick.clickAble gates rapid repeated taps; Integer.parseInt
					// throws NumberFormatException if the item type is not numeric.
					if (AvoidDoubleClick.clickAble())
						MousekeTools.displayNextUi(item.getItemId(),
								item.getParentId(),
								Integer.parseInt(item.getType()),
								item.getOption1(), item.getSpotLayout(),
								SpotLiveEngine.userInfo, context);
				}
			});
			return view;
		}
	}

	// A single tile made of a square image, a one-line title and a marker image that shows while
	// the tile is selected.
	public static class Touch58Image extends LinearLayout {

		Context context;
		ImageView img_btn;
		SpotliveImageView img_main;
		LinearLayout.LayoutParams mainImageParams;
		TextView title;
		BitmapDisplaySize displaySize;
		/**
		 * Always matches the marker's visibility, because showImg_btn and hideImg_btn set both
		 * together.
		 */
		public boolean isSelect = false;
		/**
		 * The tile's position in the parent's currentItems list, which the click handler uses to
		 * find its item and its row.
		 */
		int index;
		AfterClickListener afterClickListener;

		public Touch58Image(Context context) {
			super(context);
			this.context = context;
			initImagelayout();
		}

		public Touch58Image(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			initImagelayout();
		}

		public Touch58Image(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context = context;
			initImagelayout();
		}

		public void setBitmapDisplaySize(BitmapDisplaySize displaySize) {
			this.displaySize = displaySize;
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
		}

		public void setAfterClickListener(AfterClickListener afterClickListener) {
			this.afterClickListener = afterClickListener;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		private void initImagelayout() {
			int padding = (int) MousekeTools.getRightSize(4, 3, 5);
			// The image is square and narrower than the tile, for example 1080 / (4 + 2) = 180 px
			// against a 270 px tile.
			int mainWidth = SpotliveTabBarRootActivity.getScreenWidth()
					/ (cloumn + 2);
			mainImageParams = new LinearLayout.LayoutParams(mainWidth,
					mainWidth);
			isSelect = false;
			setClickable(true);
			setEnabled(true);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			// The bottom padding is left at 0 so the marker sits right under the title.
			setPadding(padding, padding, padding, 0);
			img_main = new SpotliveImageView(context);
			img_main.setLayoutParams(mainImageParams);
			img_main.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
			title = new TextView(context);
			title.setSingleLine();
			title.setTextSize(textSize);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setTextColor(ThemeColors.colorGray);
			img_btn = new ImageView(context);
			addView(img_main);
			addView(title);
			addView(img_btn);
			// INVISIBLE rather than GONE keeps the marker's space, so every tile keeps the same
			// height whether or not it is selected.
			hideImg_btn();
		}

		public void showImg_btn() {
			img_btn.setVisibility(View.VISIBLE);
			isSelect = true;
		}

		public void hideImg_btn() {
			img_btn.setVisibility(View.INVISIBLE);
			isSelect = false;
		}

		/**
		 * setBitmapDisplaySize has to be called before this method, since the stored display size
		 * is passed on to the image load; createView calls them in that order.
		 */
		public void setImageAndTitle(Item item) {
			PostImageState postImageState = MousekeTools.getImagePis(
					item.getItemId() + "", "0",
					DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			// The item's time is passed into the image URL together with the image state.
			String updateString = MousekeTools.makeImageUrl(null,
					item.getTime() + "", postImageState);
			img_main.setImageUrl(item.getImage(), updateString,
					postImageState, displaySize, null);
			title.setText(item.getTitle());
			// The marker image is set here, but it stays hidden until showImg_btn is called.
			img_btn.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.sanjiao"));
		}

		interface AfterClickListener {
			void afterClick();
		}
	}

}
