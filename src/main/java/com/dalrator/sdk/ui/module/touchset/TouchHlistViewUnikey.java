/*
 * Shows up to itemCount child items of a container item as a single horizontal strip under an
 * optional title. getView builds the vertical title-plus-strip layout once and records the item.
 * initView must come after it, because it reads that item and fills the views getView created.
 * initView fetches the children through MousekeTools.getShowItems, trims them and hands them to a
 * new TouchHadapter. That adapter binds each cell's picture, prices and title, and opens the
 * child's next screen on tap. Cell width, picture size and padding all come from the screen width.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.dalrator.sdk.ui.view.horizontallistview.AbsHorizontalListView;
import com.dalrator.sdk.ui.view.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class TouchHlistViewUnikey extends TouchParent implements
		TouchSetItemInterface {
	private LinearLayout.LayoutParams params;

	/**
	 * Per-row cache kept in the row's tag, so a recycled row skips the findViewById lookups;
	 * TouchHadapter fills icon, title, both prices and pis.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView title;
		TextView subtitle;
		TextView oldPrice, currentPrice;
		PostImageState pis;
	}

	private List showItems;
	private LinearLayout mainLayout;
	private TextView title;
	private HorizontalListView horizontalListView;
	private TouchHadapter touchHadapter;

	public TouchHlistViewUnikey(Context context) {
		super(context);
	}

	@Override
	public View getView(Item item) {
		this.item = item;
		// The layout is built only on the first call; later calls just swap the item and return
		// the same view, which initView then refills.
		if (mainLayout == null) {
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setPadding(pad_total_layout, pad_total_layout,
					pad_total_layout, pad_total_layout);
			title = new TextView(mContext);
			title.setTextSize(titleTxtSize);
			title.setTextColor(ThemeColors.colorGray);
			horizontalListView = new HorizontalListView(mContext);
			// A transparent selector, so tapped cells get no highlight.
			horizontalListView.setSelector(new ColorDrawable(0));
			horizontalListView.requestDisallowInterceptTouchEvent(true);
			mainLayout.addView(title, params);
			mainLayout.addView(horizontalListView, params);
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		parentItem = item;
		if (MousekeTools.hideTitle(item))
			title.setVisibility(View.GONE);
		else {
			title.setText(item.getTitle());
			title.setVisibility(View.VISIBLE);
			title.setPadding(0, 0, 0, pad_total_layout);
		}
		// When getShowItems returns null, no adapter is set, so the strip keeps whatever adapter
		// an earlier initView gave it.
		this.showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		List showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		if (showItems != null) {
			// Example: with itemCount 24, 30 children give a new list holding the first 24, while
			// 10 children are used as returned.
			if (showItems.size() <= itemCount) {
				this.showItems = showItems;
			} else {
				// keep only the first itemCount items
				this.showItems = new ArrayList();
				for (int i = 0; i < itemCount; i++) {
					this.showItems.add(showItems.get(i));
				}
			}
			touchHadapter = new TouchHadapter(this.showItems, mContext);
			horizontalListView.setAdapter(touchHadapter);
		}
	}

	class TouchHadapter extends BaseAdapter {
		List showItems;
		Context context;
		AbsHorizontalListView.LayoutParams params_layout;
		LinearLayout.LayoutParams layoutParams;
		int layoutPad;
		int textSize = 0;
		BitmapDisplaySize displaySize;
		int w;

		public TouchHadapter(List showItems, Context context) {
			this.showItems = showItems;
			this.context = context;
			textSize = DalratorConfSetting.window_title_txtsize - 4;
			// Each cell is a third of the usable width. On a 1080-pixel screen pad_total_layout is
			// 12, so w = (1080 - 24) / 3 = 352, and the picture width given to the size helper is
			// 352 - 24 = 328.
			w = (SpotliveTabBarRootActivity.getScreenWidth() - pad_total_layout * 2) / 3;
			params_layout = new AbsHorizontalListView.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutPad = pad_total_layout;
			// Every cell's icon takes the height computed from the first child's picture, so all
			// cells share one height; with no children a w-by-w square is used instead.
			if (showItems.size() > 0) {
				displaySize = MousekeTools
						.getBitmapDisplaySizeFromItemAndWidth(w - layoutPad * 2,
								(Item) showItems.get(0));
				layoutParams = new LinearLayout.LayoutParams(w,
						displaySize.getHeight());
			} else {
				displaySize = new BitmapDisplaySize();
				displaySize.setWidth(w);
				displaySize.setHeight(w);
				layoutParams = new LinearLayout.LayoutParams(w, w);
			}
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = (Item) showItems.get(position);
			ViewHolder holder;
			// Styling and title visibility are applied only when a row is first inflated, so a
			// recycled row keeps the title visibility chosen for the item it was created with.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.touch_hlist_item"), null);
				holder.icon = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.touch_hlist_item_icon"));
				holder.icon.setLayoutParams(layoutParams);
				holder.title = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.touch_hlist_item_title"));
				holder.oldPrice = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.touch_hlist_item_old_price"));
				holder.currentPrice = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.touch_hlist_item_current_price"));
				convertView.setPadding(layoutPad, layoutPad, layoutPad,
						layoutPad);
				// setFlags replaces all paint flags, so ANTI_ALIAS_FLAG is passed along with the
				// strike-through that marks the old price.
				holder.oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.oldPrice.setTextColor(ThemeColors.colorGray);
				holder.currentPrice.setTextColor(ThemeColors.colorBrick);
				holder.title.setTextColor(ThemeColors.colorGray);
				holder.title.setSingleLine();
				holder.title.setEllipsize(TextUtils.TruncateAt.END);
				holder.oldPrice.setTextSize(textSize - 3);
				holder.currentPrice.setTextSize(textSize - 1);
				convertView.setLayoutParams(params_layout);
				if(MousekeTools.hideTitle(item))
					holder.title.setVisibility(View.GONE);
				else
				{
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setPadding(0, pad_total_layout,0, pad_total_layout);
					holder.title.setTextSize(textSize);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A price that is blank after trimming hides its view; otherwise it is shown with a
			// yen sign, so " 99 " becomes ¥99.
			String setOldPrice = item.getOption5().trim();
			String setCurrentPrice = item.getOption6().trim();
			if (setOldPrice.equals("")) {
				holder.oldPrice.setVisibility(View.GONE);
			} else {
				holder.oldPrice.setText("¥" + setOldPrice);
				holder.oldPrice.setVisibility(View.VISIBLE);
			}
			if (setCurrentPrice.equals("")) {
				holder.currentPrice.setVisibility(View.GONE);
			} else {
				holder.currentPrice.setText("¥" + setCurrentPrice);
				holder.currentPrice.setVisibility(View.VISIBLE);
			}
			holder.title.setText(item.getTitle());
			// The picture descriptor is built from the child's id, and the full URL from
			// parentItem plus the child's time, so initView must have set parentItem before any
			// rows bind.
			String objId = item.getItemId() + "";
			String webSize = "0";
			holder.pis = MousekeTools.getImagePis(objId, webSize,
					DalratorConfSetting.backGroundImageSize, "flyer", "0_0");
			String fullUrl = MousekeTools.makeImageUrl(parentItem, item
					.getTime(), holder.pis);
			holder.icon.setImageUrl(item.getImage(), fullUrl, holder.pis,
					displaySize, DalratorConfSetting.defaultFallbackResource,
					false);
			// A new listener is set on every bind so that it captures the item now shown, not the
			// one the recycled row held before. AvoidDoubleClick gates repeated taps, and getType
			// must hold an integer or parseInt throws.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						MousekeTools.displayNextUi(item.getItemId(), item.getParentId(),
								Integer.parseInt(item.getType()), item.getOption1(),
								item.getSpotLayout(),
								SpotLiveEngine.userInfo, mContext);
					}
				}
			});

			return convertView;
		}

	}

}
