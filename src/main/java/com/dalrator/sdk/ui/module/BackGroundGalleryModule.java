/*
 * Shows a background slideshow of the parent item's tap images inside this RelativeLayout. On its
 * first call setAndStart stores the transaction and context, inflates the slide layout and parses
 * the item's tap-image JSON into slides. If any slides come back it builds a FlingGallery fed by
 * an anonymous adapter. startTimer and stopTimer pause and resume flipping through the
 * galleryIsStarted flag. slideItems is shared by the adapter, the timer methods and
 * getBgSizeFromTransaction.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.broker.media.DisplayCanvasInterface;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.protocole.DalratorBgLayoutInterface;
import com.dalrator.sdk.ui.stage.protocole.ImageInterface;
import com.dalrator.sdk.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundGalleryModule extends RelativeLayout implements DisplayCanvasInterface, DalratorBgLayoutInterface,
		ImageInterface {
	BitmapDisplaySize bitmapDisplaySize;
	Context context;

	// 轮播栏
	private BaseAdapter bgAdapter;
	private FlingGallery gallery;
	private RelativeLayout layout;
	private LinearLayout linearLayout;
	private RelativeLayout.LayoutParams params;
	/**
	 * Starts true, so the first stopTimer after creation does call stopFlipping; startTimer acts
	 * only once a stop has cleared it.
	 */
	private boolean galleryIsStarted = true;
	List slideItems;
	private AyTransaction transaction;

	public BackGroundGalleryModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackGroundGalleryModule(Context context) {
		super(context);
		// Only this constructor stores the context; the attrs constructor leaves it null until
		// setAndStart assigns it.
		this.context = context;
	}

	@Override
	public void startTimer() {
		if (gallery == null)
			return;
		if (!galleryIsStarted) {
			gallery.startFlipping();
			// A single slide is started and then stopped again, and the flag stays false, so every
			// later startTimer repeats this pair of calls.
			if (slideItems != null && slideItems.size() == 1) {
				gallery.stopFlipping();
			} else
				galleryIsStarted = true;
		}
	}

	@Override
	public void stopTimer() {
		if (gallery == null)
			return;
		if (galleryIsStarted) {
			gallery.stopFlipping();
			galleryIsStarted = false;
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction, Context context) {
		this.transaction = transaction;
		this.context = context;

		// The null check makes setup run once; later calls only replace the transaction and
		// context, and the slides are not re-read.
		if (layout == null)
			initGalleryLayout();
	}

	private void initGalleryLayout() {

		layout = (RelativeLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.slide_module"), null);
		linearLayout = (LinearLayout) layout.findViewById(ResourceRegistry.getResourceId("R.id.viewFlingLayout"));
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(layout, params);

		// setBgItems reads the transaction, so it must be assigned first, as setAndStart does.
		slideItems = setBgItems();
		// With no slides the gallery stays null, and startTimer and stopTimer then return at once.
		if (slideItems != null && slideItems.size() > 0)
			creatGallery();
	}

	@Override
	public void animateTransition() {
	}

	private void creatGallery() {

		// Page-number callbacks from the gallery are ignored by the empty override.
		gallery = new FlingGallery(context, 15000) {
			@Override
			protected void setCurrentPageNumber(int currentPageNumber) {
			}
		};

		// Runs before the adapter is attached and starts flipping only when there are two or more
		// slides.
		setSlideLayout(slideItems);

		bgAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return slideItems.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position rather than the slide, and every id is 0, so callers cannot
				// tell items apart by these.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ImageViewDisplayHandler imageViewDisplayHandler = null;
				SingleItemModuleViewHolder holder;
				// Recycled views carry their holder in the tag, so only new views create an image
				// handler.
				if (convertView == null) {
					holder = new SingleItemModuleViewHolder();
					imageViewDisplayHandler = new ImageViewDisplayHandler(context);
					imageViewDisplayHandler.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.imageViewDisplayHandler = imageViewDisplayHandler;
					convertView = holder.imageViewDisplayHandler;
					convertView.setTag(holder);
				} else {
					holder = (SingleItemModuleViewHolder) convertView.getTag();
				}
				Item item = (Item) slideItems.get(position);
				// The image parameters come from the slide's id and the configured background
				// size, and the resulting state is also passed to the URL builder.
				PostImageState pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "wallpaper", "0_0");
				if (holder.spotliveImageView != null)
					holder.spotliveImageView.setImageResource(ResourceRegistry.getResourceId("R.drawable.no_image_icone"));
				// bitmapDisplaySize is read on each call, so a size set through setBitmapSize
				// applies to views built after it.
				holder.imageViewDisplayHandler.setImageUrl(item.getImage(), MousekeTools.makeImageUrl(null, item.getTime(), pis), pis,
						bitmapDisplaySize, null);
				return convertView;
			}
		};

		gallery.setBaseAdapter(bgAdapter);

		linearLayout.addView(gallery, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	@Override
	public void addToCanvas(ImageViewDisplayHandler spliveImage, Long itemId, String imageUrl, String dpi,
			BitmapDisplaySize displaySize) {
	}

	public void setBitmapSize(int width, int height) {
		bitmapDisplaySize = new BitmapDisplaySize();
		bitmapDisplaySize.setHeight(height);
		bitmapDisplaySize.setWidth(width);
	}

	@Override
	public int getBgSizeFromTransaction() {
		// Reports 0 before setup has run.
		return slideItems != null ? slideItems.size() : 0;
	}

	private List setBgItems() {
		List slideItems = new ArrayList();

		Item tapItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (tapItem == null)
			return slideItems;
		String taps_img = tapItem.getTapImg();
		// The literal text "null" is treated the same as a missing value.
		if (taps_img == null || "".equals(taps_img) || "null".equals(taps_img))
			return slideItems;
		try {
			// A JSONException stops parsing, but slides added before it are kept.
			JSONArray taps_imgJsons = new JSONArray(taps_img);

			int length = taps_imgJsons.length();
			for (int i = 0; i < length; ++i) {
				// Array entries that are not objects are skipped.
				JSONObject rev = taps_imgJsons.optJSONObject(i);
				if (rev == null)
					continue;
				Item slideItem = new Item();
				if (rev.has("item_id"))
					slideItem.setItemId(rev.getLong("item_id"));
				if (rev.has("screen_dpi"))
					slideItem.setScreen_dpi(rev.getString("screen_dpi"));
				if (rev.has("timestamp"))
					slideItem.setTime(rev.getString("timestamp"));
				if (rev.has("title"))
					slideItem.setTitle(rev.getString("title"));
				if (rev.has("type"))
					slideItem.setType(rev.getString("type"));

				// Only entries whose type is "11" are kept, so entries with no type are dropped.
				// Example: [{"item_id":5,"type":"11"},{"item_id":6,"type":"3"}] yields one slide
				// with id 5.
				if ("11".equals(slideItem.getType())) {
					slideItems.add(slideItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return slideItems;
	}

	private void setSlideLayout(List items) {
		if (items == null) {
			AyLog.d("BG", "items为空,setSlideLayout返回Null");
			return;
		}
		int size = items.size();
		if (size == 0) { // 无轮播数据时,隐藏轮播区,显示出背景
			if (layout != null)
				layout.setVisibility(View.GONE);
		} else if (size > 0) {
			// One slide stays still, and two or more flip automatically.
			if (size > 1) {
				gallery.startFlipping();
				gallery.setAutoStart(true);
			}
		}

		gallery.setSlideItems(items);

		// Marks the gallery as started even for a single slide, so the next stopTimer still calls
		// stopFlipping.
		galleryIsStarted = true;
	}

}
