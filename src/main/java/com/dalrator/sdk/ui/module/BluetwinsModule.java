/*
 * Builds a two-column image grid for one transaction, with a slide view added as the grid's
 * header. setAndStart loads the item list, inflates the grid, and wires up the adapter and three
 * listeners; updateList reloads the list and redraws. The adapter takes cell size and field
 * visibility from the first item alone. It shares the hasDownload set of positions with the scroll
 * listener, so images load only for positions reached while the grid is idle.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class BluetwinsModule extends SpotliveModule {
	private HeaderGridView gridview;

	/**
	 * The slide view is created here, before setAndStart, so it already exists when setAndStart
	 * adds it as the grid header and registers the slide-loaded listener on it.
	 */
	public BluetwinsModule(final Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	@Override
	public void clearChildMemery() {
		// getView and the scroll listener both dereference hasDownload, so the grid must not be
		// drawn or scrolled after this call.
		super.clearChildMemery();
		if (gridview != null) {
			gridview = null;
		}
		if (hasDownload != null) {
			hasDownload.clear();
			hasDownload = null;
		}
	}

	/**
	 * Reads the inherited transaction field, so setAndStart calls this only after
	 * super.setAndStart; showItems ends up as the list MousekeTools returns, not the cleared one.
	 */
	private void initShowItems() {
		if (showItems == null) {
			showItems = new ArrayList();
		}
		showItems.clear();
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0,
				1);
	}

	/**
	 * Items backing the grid; the adapter, the click listener and the scroll listener all index
	 * into it.
	 */
	List showItems;

	@Override
	public void setAndStart(final AyTransaction transaction) {
		super.setAndStart(transaction);
		initShowItems();
		showSlide(true);
		getBackGroundViewModule().setBackgroundColor(ThemeColors.colorSilver);
		// When the slide data finishes loading, the listener calls notifyDataSetChanged on the
		// adapter, so the grid is redrawn once the header content is ready.
		slideViewModule.setAfterLoadAllSlideDateListener(new BluetwinsModuleSlideLoadedListener(this));
		gridview = (HeaderGridView) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.bluetwins_gridview"), null);
		// The same spacing serves as padding on every side and as the gap between cells, which the
		// cell-width formula below relies on.
		gridview.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setVerticalSpacing(verticalSpacing);
		gridview.setHorizontalSpacing(verticalSpacing);
		// The header is added before setAdapter; both listeners subtract 2 from grid positions to
		// reach showItems indexes.
		gridview.addHeaderView(slideViewModule);
		currentLayout.addView(gridview, params);
		// setShow runs after initShowItems so it sees the current first item, and the adapter
		// exists before the listeners that dereference bluetwinsAdapter are attached.
		bluetwinsAdapter = new BluetwinsAdapter(context);
		bluetwinsAdapter.setShow();
		gridview.setAdapter(bluetwinsAdapter);
		gridview.setOnItemClickListener(new BluetwinsModuleGridClickListener(this));
		gridview.setOnScrollListener(new BluetwinsModuleGridScrollListener(this));
	}

	BluetwinsAdapter bluetwinsAdapter;
	List hasDownload = new ArrayList();
	/**
	 * Initialised in declaration order after the superclass constructor, so this is ready before
	 * the width below uses it; a 1080-pixel screen gives 1080 / 60 = 18.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth()
			/ 60;
	/**
	 * Two columns share the width left after three gaps (left padding, middle spacing, right
	 * padding): (1080 - 18 * 3) / 2 = 513 pixels per cell.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - verticalSpacing * (3)) / 2;

	/**
	 * Adapter over showItems that reuses cells through SingleItemModuleViewHolder and holds back
	 * image downloads while the grid scrolls.
	 */
	class BluetwinsAdapter extends BaseAdapter {
		int count;
		boolean showTitle = false;
		/**
		 * Square placeholder size from the constructor; setShow replaces it with a height derived
		 * from the first item's image.
		 */
		LinearLayout.LayoutParams layoutParams;
		boolean showSubTitle = false;
		boolean showPrice = false;
		boolean showCurrentPrice = false;
		Context context;
		int textSize;
		boolean isScroll = false;
		AbsListView.LayoutParams layoutParams_mainlayout;

		public BluetwinsAdapter(Context context) {
			this.context = context;
			this.layoutParams = new LinearLayout.LayoutParams(
					gridview_item_img_w, gridview_item_img_w);
			this.layoutParams.gravity = Gravity.CENTER;
			this.layoutParams.setMargins(1, 1, 1, 1);
			// Base size for titles; the subtitle, discount price and original price use it minus
			// 1, 1 and 3.
			textSize = DalratorConfSetting.window_title_txtsize - 3;
		}

		@Override
		public int getCount() {
			// Read live from showItems so the count follows each list replacement in
			// initShowItems.
			count = showItems.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item; callers look items up in showItems themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Set by the scroll listener: true while touch-scrolling or flinging, false when idle.
		 */
		public void setScrolling(boolean isScroll) {
			this.isScroll = isScroll;
		}

		/**
		 * With an empty list or a null first item, the previous settings stay. A field counts as
		 * empty when its trimmed text is blank or the literal string null.
		 */
		public void setShow() {
			if (showItems.size() == 0) {
				return;
			}
			Item item = (Item) showItems.get(0);
			if (item == null) {
				return;
			}
			// Height comes from MousekeTools for the fixed cell width, so every cell keeps the
			// first item's image proportions.
			int height = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					gridview_item_img_w, item).getHeight();
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					height);
			String subtitle = item.getSubtitle().trim();
			String option5 = item.getOption5().trim();
			String option6 = item.getOption6().trim();
			if (MousekeTools.hideTitle(item)) {
				showTitle = false;
			} else {
				showTitle = true;
			}
			if (subtitle.equals("") || subtitle.equals("null")) {
				showSubTitle = false;
			} else {
				showSubTitle = true;
			}
			if (option5.equals("") || option5.equals("null")) {
				showPrice = false;
			} else {
				showPrice = true;
			}
			if (option6.equals("") || option6.equals("null")) {
				showCurrentPrice = false;
			} else {
				showCurrentPrice = true;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			// Layout params, fonts, colours and visibility are applied only when a cell is
			// inflated; recycled cells keep what they were given then.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceRegistry
						.getResourceId("R.layout.bluetwins_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_img"));
				holder.spotliveImageView.setLayoutParams(layoutParams);
				holder.layout = (RelativeLayout) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_price_layout"));
				holder.txt_title = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_title"));
				holder.txt_subTitle = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_subtitle"));
				holder.txt_price = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_price_original"));
				holder.txt_price_current = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_price_discount"));

				// The original price is struck through, while the discount price is drawn in the
				// brick colour.
				holder.txt_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.txt_title.setLines(2);
				holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				holder.txt_subTitle.setSingleLine();
				holder.txt_title.setTextSize(textSize);
				holder.txt_subTitle.setTextSize(textSize - 1);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize - 1);

				holder.txt_price_current.setTextColor(ThemeColors.colorBrick);
				holder.txt_title.setTextColor(ThemeColors.colorGray);
				holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
				holder.txt_price.setTextColor(ThemeColors.colorGray);
				if (showTitle) {
					holder.txt_title.setVisibility(View.VISIBLE);
				} else {
					holder.txt_title.setVisibility(View.GONE);
				}
				if (showSubTitle) {
					holder.txt_subTitle.setVisibility(View.VISIBLE);
				} else {
					holder.txt_subTitle.setVisibility(View.GONE);
				}
				if (showPrice) {
					holder.txt_price.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price.setVisibility(View.GONE);
				}
				if (showCurrentPrice) {
					holder.txt_price_current.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price_current.setVisibility(View.GONE);
				}
				// The price row disappears only when both prices are hidden.
				if (!showPrice && !showCurrentPrice) {
					holder.layout.setVisibility(View.GONE);
				} else {
					holder.layout.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = (Item) showItems.get(position);
			// While scrolling, a position not yet loaded gets the fallback image instead of a
			// download; the scroll listener loads it once scrolling stops. When idle, the position
			// is recorded before loading.
			if (isScroll && !hasDownload.contains(position)) {
				holder.spotliveImageView
						.setImageResource(DalratorConfSetting.defaultFallbackResource);
			} else {
				if (!isScroll) {
					hasDownload.add(position);
				}
				// The image key uses the item id and DalratorConfSetting.backGroundImageSize, and
				// the URL combines the inherited parentItem with the item's time.
				holder.pis = MousekeTools.getImagePis(item.getItemId() + "",
						"0", DalratorConfSetting.backGroundImageSize, "slide",
						"0_0");
				String url = MousekeTools.makeImageUrl(parentItem, item
						.getTime(), holder.pis);
				holder.spotliveImageView.setImageUrl(item.getImage(), url,
						holder.pis, null,
						DalratorConfSetting.defaultFallbackResource, true);
			}
			String title = item.getTitle();
			holder.txt_title.setText(title);
			String subtitle = item.getSubtitle();
			holder.txt_subTitle.setText(subtitle);
			String price = item.getOption5();
			String price_current = item.getOption6();
			// Both prices get a yen sign prefix even when the field is empty and hidden.
			holder.txt_price.setText("¥" + price);
			holder.txt_price_current.setText("¥" + price_current);
			return convertView;
		}
	}

	@Override
	public void updateList() {
		// Order matters: reload the list, recompute size and visibility from its new first item,
		// then redraw before the superclass update.
		initShowItems();
		bluetwinsAdapter.setShow();
		bluetwinsAdapter.notifyDataSetChanged();
		super.updateList();
	}
}
