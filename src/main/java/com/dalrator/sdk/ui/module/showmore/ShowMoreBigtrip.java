/*
 * Shows a scrolling list of items for the static moreId under the static moreTitle, each row a
 * full-width image, and opens the next level when a row is tapped. setAndStart must run after the
 * constructor: it fills showItemList, attaches StreamlineAdapter and installs the click and scroll
 * listeners. Rows drawn before the first scroll-state change load their images at once and record
 * their positions in hasDownload. After that, unrecorded rows show the fallback image until
 * scrolling goes idle, when the scroll listener loads the visible range and records it.
 */
package com.dalrator.sdk.ui.module.showmore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.DownloadImageSize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShowMoreBigtrip extends SpotliveModule {
	public static long moreId = 0;
	/**
	 * Number of leading kept items that initShowItemList skips.
	 */
	public static int showCount = 0;
	BitmapDisplaySize bitmapDisplaySize;
	public static String moreTitle = "";

	List showItemList;
	StreamlineAdapter adapter;
	int start_index, end_index;
	boolean isInit = false;
	/**
	 * Boxed Integer positions whose image load has already been started.
	 */
	List hasDownload = new ArrayList();

	public ShowMoreBigtrip(Context c) {
		super(c);
		listView = new RefreshListView(c);
		// This size, with height 0 and the screen width, is the one passed to every setImageUrl
		// call; getView's per-item size only sets the image view's layout params.
		bitmapDisplaySize = new BitmapDisplaySize();
		bitmapDisplaySize.setHeight(0);
		bitmapDisplaySize
				.setWidth(SpotliveTabBarRootActivity.dm.widthPixels);
	}

	public void clearChildMemery() {
		super.clearChildMemery();
		if (hasDownload != null) {
			hasDownload.clear();
			hasDownload = null;
		}
	}

	private void initShowItemList() {
		if (showItemList == null) {
			showItemList = new ArrayList();
		} else {
			showItemList.clear();
		}

		List items = MousekeTools.getShowItems(moreId, 0, 1);
		List list = new ArrayList();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			Item item = (Item) items.get(i);
			DownloadImageSize downloadImageSizeFromItem = MousekeTools
					.getDownloadImageSizeFromItem(item);
			// Items whose download size has a zero width or height are dropped before showCount is
			// applied.
			if (downloadImageSizeFromItem.w == 0 || downloadImageSizeFromItem.h == 0)
				continue;
			list.add(item);
		}
		int size1 = list.size();
		// Skips the first showCount kept items: with 6 kept and showCount 2, entries 2 to 5 are
		// shown; a showCount at or above the kept count leaves the list empty.
		for (int i = showCount; i < size1; i++) {
			showItemList.add((Item) list.get(i));
		}
	}

	public void ayRecycle() {
		super.ayRecycle();
		if (showItemList != null) {
			showItemList.clear();
			showItemList = null;
		}

		if (listView != null) {
			listView = null;
		}
	}

	public void setAndStart(AyTransaction transaction) {

		setTitle(moreTitle);

		currentLayout.addView(listView, params);

		initShowItemList();
		adapter = new StreamlineAdapter(context);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);

		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						if (AvoidDoubleClick.clickAble()) {
							// The clicked position is reduced by one before indexing showItemList,
							// so list positions run one ahead of item indices.
							item = (Item) showItemList.get(position - 1);
							displayNextLevel(item.getItemId(),
									item.getParentId(), item.getType(),
									item.getOption1(), item.getSpotLayout());
						}
					}
				});

		listView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0,
							int scrollState) {
						// From the first scroll-state change on, getView stops loading images for
						// positions not in hasDownload.
						isInit = true;
						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// When end_index equals the adapter count it is pulled back by one so
							// the loop stays inside showItemList; with count 10 and end_index 10,
							// max is 9.
							int max = end_index == adapter.getCount() ? end_index - 1
									: end_index;
							for (int i = start_index; i <= max; i++) {
								// The body reads start_index rather than i and advances it on each
								// pass, so it walks the same range from the first visible index up
								// to max.
								if (!hasDownload.contains(start_index)) {
									SpotliveImageView imageView = (SpotliveImageView) listView
											.findViewWithTag(start_index);
									Item ii = (Item) showItemList
											.get(start_index);
									PostImageState pis = MousekeTools
											.getImagePis(ii.getItemId() + "",
													"0",
													DalratorConfSetting.backGroundImageSize,
													"wallpaper", "0_0");
									String imageUrl = MousekeTools
											.makeImageUrl(parentItem,
													ii.getTime(), pis);
									imageView
											.setImageUrl(
													ii.getImage(),
													imageUrl,
													pis,
													bitmapDisplaySize,
													DalratorConfSetting.defaultFallbackResource);
									hasDownload.add(start_index);
								}
								start_index++;
							}
							break;
						// 正在滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;
						// 手指抛动时，即第一次滚动
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView arg0, int position,
							int count, int arg3) {
						// Converts the list's first visible position into item indices: first
						// visible 5 with count 4 gives start_index 4 and end_index 7.
						start_index = position > 0 ? position - 1 : position;
						end_index = position + count - 2;
					}
				});
	}

	class StreamlineAdapter extends BaseAdapter {

		Context context;
		int count;

		public StreamlineAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			count = showItemList.size();
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Item item = (Item) showItemList.get(position);
			View v = null;
			if (convertView == null) {
				v = View.inflate(
						context,
						ResourceRegistry
								.getResourceId("R.layout.bigtrip_list_item"),
						null);
				// The row view is its own tag, so a recycled convertView resolves back to the same
				// view.
				v.setTag(v);
			} else {
				v = (View) convertView.getTag();
			}
			BitmapDisplaySize bitmapDisplaySize = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(
							SpotliveTabBarRootActivity.getScreenWidth(), item);
			SpotliveImageView bigtrip_item_img = (SpotliveImageView) v
					.findViewById(ResourceRegistry
							.getResourceId("R.id.bigtrip_item_img"));

			// This tag lets the idle scroll pass find the image view by item index.
			bigtrip_item_img.setTag(position);
			bigtrip_item_img.setLayoutParams(new LinearLayout.LayoutParams(
					bitmapDisplaySize.getWidth(), bitmapDisplaySize.getHeight()));

			// Before any scroll, every drawn position is recorded and loaded; afterwards, only
			// recorded positions reload their image, and the rest keep the fallback until the idle
			// pass reaches them.
			if (!isInit || hasDownload.contains(position)) {
				if (!isInit)
					hasDownload.add(position);
				PostImageState pis = MousekeTools.getImagePis(item.getItemId()
						+ "", "0", DalratorConfSetting.backGroundImageSize,
						"wallpaper", "0_0");
				String imageUrl = MousekeTools.makeImageUrl(parentItem,
						item.getTime(), pis);
				bigtrip_item_img.setImageUrl(item.getImage(), imageUrl, pis,
						ShowMoreBigtrip.this.bitmapDisplaySize,
						DalratorConfSetting.defaultFallbackResource);
			} else {
				bigtrip_item_img
						.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}
			return v;
		}

	}
}
