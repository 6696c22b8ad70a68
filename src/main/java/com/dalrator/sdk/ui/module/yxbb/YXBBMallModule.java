/*
 * Shows this transaction's items as a two-column image grid with a slide banner as its header.
 * setAndStart loads the items, builds the grid and adapter, and wires the click and scroll
 * listeners. While the grid scrolls, the adapter shows a fallback image for cells whose position
 * is not yet in hasDownload. When scrolling stops, the scroll listener requests real images for
 * the visible cells and records their indices there. updateList reloads the items and recomputes
 * the adapter's display flags.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.content.Context;
import android.graphics.Color;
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
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class YXBBMallModule extends SpotliveModule {

	/**
	 * Item objects for the current transaction; initShowItems replaces the whole list, so any
	 * other reference to the old list goes stale.
	 */
	List showItems;
	/**
	 * Item indices whose image has been requested; ints are autoboxed, so contains() compares
	 * Integer values.
	 */
	List hasDownload = new ArrayList();
	private HeaderGridView gridview;
	BluetwinsAdapter bluetwinsAdapter;
	/**
	 * One-sixtieth of the screen width, used as the grid padding and both spacings; e.g. a 720px
	 * screen gives 12px.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth()
			/ 60;
	/**
	 * Column width is the screen minus left padding, right padding and the gap between columns,
	 * halved: (720 - 36) / 2 = 342px.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - 3 * verticalSpacing) / 2;

	public YXBBMallModule(Context context) {
		super(context);

		// Created here so setAndStart can attach it as the grid header; zero padding and no bottom
		// line let it sit flush with the grid.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	/**
	 * Releases the grid and empties hasDownload after the parent's cleanup.
	 */
	public void clearChildMemery() {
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
	 * Needs transaction to be set, which setAndStart does through super before calling this.
	 */
	private void initShowItems() {
		if (showItems == null) {
			showItems = new ArrayList();
		}
		showItems.clear();
		// The cleared list is discarded and replaced by the result of getShowItems.
		showItems = MousekeTools.getShowItems(transaction
				.getTransactionId(), 0, 1);
	}

	/**
	 * Items are loaded before the adapter is built because the adapter's setShow reads the first
	 * item.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);

		initShowItems();

		showSlide(true);
		getBackGroundViewModule().setBackgroundColor(ThemeColors.colorSilver);

		slideViewModule
				.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {

					public void showSlide() {
						// Once slide data has loaded, the grid is refreshed so the header is laid
						// out with its content.
						bluetwinsAdapter.notifyDataSetChanged();
					}

					public void hideSlide() {
					}

				});

		gridview = (HeaderGridView) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.bluetwins_gridview"),
				null);
		gridview.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);

		// A transparent selector removes the pressed highlight on cells.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setVerticalSpacing(verticalSpacing);
		// horizontalSpacing表示竖向分割线值，由于是两列，所以值为二列之间的空白距离
		gridview.setHorizontalSpacing(verticalSpacing);
		// The header sits in front of the items, so the click and scroll handlers below subtract 2
		// from grid positions to get showItems indices.
		gridview.addHeaderView(slideViewModule);

		currentLayout.addView(gridview, params);

		bluetwinsAdapter = new BluetwinsAdapter(context);
		bluetwinsAdapter.setShow();
		gridview.setAdapter(bluetwinsAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// clickAble() ignores rapid repeat taps, so one tap opens at most one next level.
				if (AvoidDoubleClick.clickAble()) {
					// Grid position 2 maps to showItems index 0, the first item.
					item = (Item) showItems.get(position - 2);
					displayNextLevel(item.getItemId(), item.getParentId(), item
							.getType(), item.getOption1(), item.getSpotLayout());
				}
			}
		});

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					try {
						// Cleared first so that getView calls from here on load real images
						// instead of the fallback.
						bluetwinsAdapter.setScrolling(false);
						// 获取当前行数
						int firstPos = view.getFirstVisiblePosition();
						int count = view.getChildCount();
						// Maps each visible child to an item index as firstPos + pos - 2; e.g.
						// first visible position 4 and child 1 give item index 3.
						for (int pos = 0; pos < count; pos++) {
							Object holder = view.getChildAt(pos).getTag();
							// Children without a holder tag are not item cells and are skipped.
							if (holder == null) {
								continue;
							}
							SingleItemModuleViewHolder viewHolder = (SingleItemModuleViewHolder) holder;
							// 当前行数
							int rows = firstPos + pos - 2;

							// Only indices not yet recorded are requested, so a cell is not loaded
							// again each time scrolling stops.
							if (!hasDownload.contains(rows)) {
								Item item = (Item) showItems.get(rows);
								viewHolder.pis = MousekeTools.getImagePis(item
										.getItemId() + "", "0",
										DalratorConfSetting.backGroundImageSize, "slide", "0_0");
								String shortUrl = MousekeTools.makeImageUrl(
										parentItem, item.getTime(),
										viewHolder.pis);
								viewHolder.spotliveImageView.setImageUrl(item
										.getImage(), shortUrl, viewHolder.pis,
										null, Integer
												.valueOf(DalratorConfSetting.defaultFallbackResource),
										true);
								hasDownload.add(rows);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 正在滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					try {
						// Touch scrolling and flinging both set the flag, so newly bound cells get
						// the fallback image.
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 当滚屏时
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					try {
						bluetwinsAdapter.setScrolling(true);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Reloads items and recomputes flags and image height before refreshing the adapter, then lets
	 * the parent finish its update.
	 */
	public void updateList() {
		initShowItems();
		bluetwinsAdapter.setShow();
		bluetwinsAdapter.notifyDataSetChanged();
		super.updateList();
	}

	/**
	 * Binds showItems to grid cells, reusing each cell's SingleItemModuleViewHolder through the
	 * view tag.
	 */
	class BluetwinsAdapter extends BaseAdapter {

		int count;
		Context context;
		boolean showTitle = false;
		boolean showSubTitle = false;
		boolean showPrice = false;
		boolean showCurrentPrice = false;
		/**
		 * Set by the scroll listener; true while the grid is moving.
		 */
		boolean isScroll = false;
		int textSize;

		AbsListView.LayoutParams layoutParams_mainlayout;
		LinearLayout.LayoutParams layoutParams;

		public BluetwinsAdapter(Context context) {
			this.context = context;

			// Square image size until setShow replaces it with a height taken from the first item.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);
			// Base text size; the subtitle, original price and current price use offsets of 1, 3
			// and 1 below it.
			textSize = DalratorConfSetting.window_title_txtsize - 3;
		}

		public int getCount() {
			count = showItems.size();
			return count;
		}

		public void setScrolling(boolean isScroll) {
			this.isScroll = isScroll;
		}

		/**
		 * Flags are taken from the first item only and apply to every cell; an empty list or a
		 * null first item returns early and keeps the previous flags.
		 */
		public void setShow() {

			if (showItems.size() == 0) {
				return;
			}

			Item item = (Item) showItems.get(0);
			if (item == null) {
				return;
			}

			// 显示图片大小
			int pic_h = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(gridview_item_img_w,
							item).getHeight();

			// Height comes from getBitmapDisplaySizeFromItemAndWidth for the column width; width
			// stays at the column width.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					pic_h);

			String subTitle = item.getSubtitle().trim();
			String price = item.getOption5().trim();
			String currentPrice = item.getOption6().trim();

			showTitle = MousekeTools.hideTitle(item) ? false : true;

			// A field counts as absent when it trims to "" or to the literal text "null"; e.g. "
			// null " is hidden.
			showSubTitle = (subTitle.equals("") || subTitle.equals("null")) ? false
					: true;

			showPrice = (price.equals("") || price.equals("null")) ? false
					: true;

			showCurrentPrice = (currentPrice.equals("") || currentPrice
					.equals("null")) ? false : true;
		}

		/**
		 * Returns the position itself, and getItemId below always returns 0; the click handler
		 * reads showItems directly instead.
		 */
		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Layout params, styles and visibility are applied only when a cell is first inflated;
		 * recycled cells keep what they were given then.
		 */
		public View getView(final int position, View view, ViewGroup viewGroup) {

			SingleItemModuleViewHolder holder = null;

			if (view == null) {
				holder = new SingleItemModuleViewHolder();

				view = View.inflate(context, ResourceRegistry
						.getResourceId("R.layout.bluetwins_gridview_item"),
						null);

				// 图片
				holder.spotliveImageView = (SpotliveImageView) view
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_img"));

				holder.spotliveImageView.setLayoutParams(layoutParams);

				// 价格栏
				holder.layout = (RelativeLayout) view
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_price_layout"));

				// 标题
				holder.txt_title = (TextView) view
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_title"));

				// 子标题
				holder.txt_subTitle = (TextView) view
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_subtitle"));

				// 原始价格
				holder.txt_price = (TextView) view
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_price_original"));

				// 现价
				holder.txt_price_current = (TextView) view
						.findViewById(ResourceRegistry
								.getResourceId("R.id.bluetwins_price_discount"));

				// Strike-through marks the original price as replaced by the current one.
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

				holder.txt_title.setVisibility((showTitle) ? View.VISIBLE
						: View.GONE);

				holder.txt_subTitle
						.setVisibility((showSubTitle) ? View.VISIBLE
								: View.GONE);

				holder.txt_price.setVisibility((showPrice) ? View.VISIBLE
						: View.GONE);

				holder.txt_price_current
						.setVisibility((showCurrentPrice) ? View.VISIBLE
								: View.GONE);

				// The whole price bar is hidden when neither price is shown.
				holder.layout
						.setVisibility((showPrice || showCurrentPrice) ? View.VISIBLE
								: View.GONE);

				view.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) view.getTag();
			}

			Item item = (Item) showItems.get(position);

			// 图片
			if ((isScroll == true) && !hasDownload.contains(position)) {
				holder.spotliveImageView
						.setImageResource(DalratorConfSetting.defaultFallbackResource);

			} else {
				if (!isScroll) {
					// Only idle binds are recorded, so the scroll listener later loads the cells
					// that got the fallback.
					hasDownload.add(position);
				}

				// 计算首图的pis值
				holder.pis = MousekeTools.getImagePis(item.getItemId() + "",
						"0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
				// The short URL is built from parentItem, the item's time and the pis computed
				// just above.
				String shortUrl = MousekeTools.makeImageUrl(parentItem, item
						.getTime(), holder.pis);
				holder.spotliveImageView.setImageUrl(item.getImage(), shortUrl,
						holder.pis, null, Integer
								.valueOf(DalratorConfSetting.defaultFallbackResource), true);
			}

			// 标题
			String title = item.getTitle();
			holder.txt_title.setText(title);

			// 子标题
			String subtitle = item.getSubtitle();
			holder.txt_subTitle.setText(subtitle);

			// 原始价格
			String oPrice = item.getOption5();

			// 现价
			String cPrice = item.getOption6();
			// Both prices get the same fixed label in front of their value.
			holder.txt_price
					.setText("\u79ef\u5206\uff1a" + oPrice);
			holder.txt_price_current
					.setText("\u79ef\u5206\uff1a" + cPrice);

			return view;
		}
	}
}
