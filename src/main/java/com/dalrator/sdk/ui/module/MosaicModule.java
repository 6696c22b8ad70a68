/*
 * Shows a module's items as a grid of image tiles under a slide header that scrolls with the grid,
 * and each tile can carry a title, a subtitle and two price lines. setAndStart loads the items for
 * the transaction, builds the grid and its adapter, and wires up the click and scroll listeners;
 * updateList reloads the items later. The adapter and the scroll listener share hasDownload, a
 * list of item indices whose images have already been requested. Tile images are fetched only
 * while the grid is not scrolling. Clicks and the idle pass turn grid positions into item indices
 * by subtracting 3, the places ahead of the first item.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 马赛克类型的Module
 */
public class MosaicModule extends SpotliveModule {
	HeaderGridView gridview;
	BluetwinsAdapter bluetwinsAdapter;
	/**
	 * Items shown as tiles. initShowItems replaces this list as a whole, and adapter positions
	 * index straight into it.
	 */
	List<Item> showItems;
	/**
	 * Item indices whose tile image has already been requested. clearChildMemery clears it and
	 * sets it to null.
	 */
	List hasDownload = new ArrayList();

	/**
	 * Gap between tiles and around the grid edge, one eightieth of the screen width; on a
	 * 720-pixel screen this is 9.
	 */
	int verticalSpacing = (SpotliveTabBarRootActivity.getScreenWidth() / 80);
	/**
	 * Tile width is the screen width minus four gaps (two edges and two between columns), split
	 * three ways: (720 - 4*9) / 3 = 228.
	 */
	int gridview_item_img_w = (int) ((SpotliveTabBarRootActivity
			.getScreenWidth() - 4 * verticalSpacing) / 3);

	/**
	 * The slide header is built here so that it already exists when setAndStart adds it to the
	 * grid. Its padding is zeroed and its bottom line is hidden.
	 */
	public MosaicModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	/**
	 * Drops the grid reference and the download record after the base class has freed its own
	 * views.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();

		if (gridview != null)
			gridview = null;
		if (hasDownload != null) {
			hasDownload.clear();
			hasDownload = null;
		}
	}

	/**
	 * Fetches the items for the current transaction and replaces the old list with the result; the
	 * arguments 0 and 1 are passed as they stand.
	 */
	private void initShowItems() {
		if (showItems == null)
			showItems = new ArrayList();
		showItems.clear();
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(),
				0, 1);
	}

	/**
	 * Order matters here. The items must be loaded before the adapter is built, because setShow
	 * reads the first item. The header must be added before setAdapter is called.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);

		initShowItems();

		showSlide(true);
		slideViewModule
				.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {

					@Override
					public void showSlide() {
						// Refreshes the tiles once the slide data has loaded, using the adapter
						// that is assigned further down in this method.
						bluetwinsAdapter.notifyDataSetChanged();
					}

					@Override
					public void hideSlide() {
					}
				});
		
		gridview = (HeaderGridView) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.mosaic_module"), null);

		gridview.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		// A transparent selector, so a tapped tile shows no highlight.
		gridview.setSelector(new ColorDrawable(0));
		gridview.setVerticalSpacing(verticalSpacing);
		gridview.setHorizontalSpacing(verticalSpacing);
		
		gridview.addHeaderView(slideViewModule);
		
		currentLayout.addView(gridview, params);

		bluetwinsAdapter = new BluetwinsAdapter(context);
		bluetwinsAdapter.setShow();
		gridview.setAdapter(bluetwinsAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The AvoidDoubleClick gate ignores rapid repeated taps.
				if (AvoidDoubleClick.clickAble()) {
					// Grid position 3 is the first item, so position 3 maps to index 0 and
					// position 7 maps to index 4.
					item = (Item) showItems.get(position - 3);
					displayNextLevel(item.getItemId(), item.getParentId(),
							item.getType(), item.getOption1(),
							item.getSpotLayout());
				}

			}
		});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging mark the adapter as scrolling, so getView shows the
				// fallback image. When the grid comes to rest, the flag is cleared and images are
				// loaded for visible tiles that have not been requested yet.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					try {
						bluetwinsAdapter.setScrolling(false);
						View item;
						int firstVisibleItem = view.getFirstVisiblePosition();
						int count = view.getChildCount();
						for (int i = 0; i < count; i++) {
							item = view.getChildAt(i);
							// Child views that have no holder tag are skipped.
							SingleItemModuleViewHolder holder = (SingleItemModuleViewHolder) item
									.getTag();
							if (holder != null) {
								// Converts a visible child to an item index; with first visible
								// position 6 and i = 2, the index is 5.
								int position = i + firstVisibleItem - 3;
								if (hasDownload.contains(position))
									continue;
								Item item1 = (Item) showItems.get(position);
								// Requests the image with the "slide" argument, whereas getView
								// uses "explorer".
								holder.pis = MousekeTools.getImagePis(item1
										.getItemId()
										+ "", "0",
										DalratorConfSetting.backGroundImageSize,
										"slide", "0_0");
								String imageUrl = MousekeTools.makeImageUrl(
										parentItem, item1.getTime(), holder.pis);
								holder.spotliveImageView.setImageUrl(item1
										.getImage(), imageUrl, holder.pis, null,
										DalratorConfSetting.defaultFallbackResource,
										true);
								// Recording the index makes later idle passes skip this tile, and
								// lets getView load it even while the grid is scrolling.
								hasDownload.add(position);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					try {
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					try {
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	@Override
	public void updateList() {
		initShowItems();
		bluetwinsAdapter.setShow();
		bluetwinsAdapter.notifyDataSetChanged();
		super.updateList();
	}

	class BluetwinsAdapter extends BaseAdapter {

		Context context;
		int textSize;
		AbsListView.LayoutParams layoutParams_mainlayout;
		LinearLayout.LayoutParams layoutParams;
		int count;
		boolean showTitle = false;
		boolean showSubTitle = false;
		boolean showPrice = false;
		boolean showCurrentPrice = false;
		boolean isScroll = false;

		/**
		 * Starts with a square tile and 1-pixel margins. When items exist, setShow replaces this
		 * with the height derived from the first item and no margins.
		 */
		public BluetwinsAdapter(Context context) {
			this.context = context;
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);

			// Text sizes are based on the window title size minus 3.
			textSize = DalratorConfSetting.window_title_txtsize - 3;
		}

		@Override
		public int getCount() {
			count = showItems.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setScrolling(boolean isScroll) {
			this.isScroll = isScroll;
		}

		/**
		 * Decides the tile height and which text lines show using only the first item, and the
		 * result applies to every tile. If there are no items, or the first item is null, the
		 * previous settings stay.
		 */
		public void setShow() {
			if (showItems.size() == 0)
				return;
			Item item = showItems.get(0);
			if (item == null)
				return;
			// The height comes from the first item's image scaled to the tile width, so every tile
			// shares that height.
			int itemH = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					gridview_item_img_w, item).getHeight();

			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					itemH);
			layoutParams.gravity = Gravity.CENTER;

			String subTitle = item.getSubtitle().trim();
			String price = item.getOption5().trim();
			String currentPrice = item.getOption6().trim();

			if (MousekeTools.hideTitle(item)) {
				showTitle = false;
			} else
				showTitle = true;

			// A blank value, or the literal text "null", counts as absent.
			if (subTitle.equals("") || subTitle.equals("null")) {
				showSubTitle = false;
			} else
				showSubTitle = true;
			if (price.equals("") || price.equals("null")) {
				showPrice = false;
			} else
				showPrice = true;
			if (currentPrice.equals("") || currentPrice.equals("null")) {
				showCurrentPrice = false;
			} else
				showCurrentPrice = true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;
			// Layout, styles and visibility are set only when a cell is inflated. A recycled cell
			// keeps the visibility chosen when it was created, so later setShow results reach only
			// newly inflated cells.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();

				convertView = View.inflate(context, ResourceRegistry
						.getResourceId("R.layout.bluetwins_gridview_item"),
						null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.bluetwins_img"));
				holder.spotliveImageView.setLayoutParams(layoutParams);

				holder.layout = (RelativeLayout) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.bluetwins_price_layout"));
				holder.txt_title = (TextView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.bluetwins_title"));

				holder.txt_subTitle = (TextView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.bluetwins_subtitle"));
				holder.txt_price = (TextView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.bluetwins_price_original"));
				holder.txt_price_current = (TextView) convertView
						.findViewById(ResourceRegistry.getResourceId(
								"R.id.bluetwins_price_discount"));

				// Strike-through marks the original price so it reads apart from the current one.
				holder.txt_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);

				holder.txt_title.setLines(1);
				holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				holder.txt_title.setGravity(Gravity.CENTER);
				holder.txt_subTitle.setSingleLine();

				// Sizes step down from the title size. For example, with textSize 14 the subtitle
				// and current price are 13 and the original price is 11.
				holder.txt_title.setTextSize(textSize);
				holder.txt_subTitle.setTextSize(textSize - 1);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize - 1);

				// 字体颜色
				holder.txt_price_current.setTextColor(ThemeColors.colorBrick);
				holder.txt_title.setTextColor(ThemeColors.colorGray);
				holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
				holder.txt_price.setTextColor(ThemeColors.colorGray);

				if (showTitle) {
					holder.txt_title.setVisibility(View.VISIBLE);
				} else
					holder.txt_title.setVisibility(View.GONE);

				if (showSubTitle) {
					holder.txt_subTitle.setVisibility(View.VISIBLE);
				} else
					holder.txt_subTitle.setVisibility(View.GONE);

				if (showPrice) {
					holder.txt_price.setVisibility(View.VISIBLE);
				} else
					holder.txt_price.setVisibility(View.GONE);

				if (showCurrentPrice) {
					holder.txt_price_current.setVisibility(View.VISIBLE);
				} else
					holder.txt_price_current.setVisibility(View.GONE);

				// The whole price row is hidden when neither price shows.
				if (!(showPrice || showCurrentPrice)) {
					holder.layout.setVisibility(View.GONE);
				} else
					holder.layout.setVisibility(View.VISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = (Item) showItems.get(position);

			// While scrolling, a tile not yet requested gets the fallback image and waits for the
			// idle pass; a tile already requested is requested again. When the grid is idle, the
			// index is recorded before the image is requested.
			if (isScroll && !hasDownload.contains(position)) {
				holder.spotliveImageView
						.setImageResource(DalratorConfSetting.defaultFallbackResource);
			} else {
				if (!isScroll) {
					hasDownload.add(position);
				}
				holder.pis = MousekeTools.getImagePis(item.getItemId() + "",
						"0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
				String imageUrl = MousekeTools.makeImageUrl(parentItem, item
						.getTime(), holder.pis);
				holder.spotliveImageView.setImageUrl(item.getImage(), imageUrl,
						holder.pis, null,
						DalratorConfSetting.defaultFallbackResource, true);
			}

			String title = item.getTitle();
			holder.txt_title.setText(title);

			String subtitle = item.getSubtitle();
			holder.txt_subTitle.setText(subtitle);

			String originalPrice = item.getOption5();
			String currentPrice = item.getOption6();
			// Both prices are shown with the yen sign in front, even when the value is empty.
			holder.txt_price.setText("\u00a5" + originalPrice);
			holder.txt_price_current.setText("\u00a5" + currentPrice);

			return convertView;
		}

	}
}
