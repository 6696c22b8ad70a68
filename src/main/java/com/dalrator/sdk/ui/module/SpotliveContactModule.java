/*
 * Shows a list of contacts for the current transaction, where each row has an icon, the item
 * title, a phone string and a phone icon that places a call. setAndStart adds the list view,
 * creates the adapter and two scaled icon bitmaps, then calls setPhones. setPhones loads the shown
 * items and pulls a trimmed "phone" value from each item's JSON options into phones, kept
 * index-aligned with showPhoneItems. updateList reruns setPhones before notifying the adapter, so
 * the row count (showPhoneItems) and the subtitle source (phones) stay the same length. Both a row
 * tap and a release on the phone icon pass the number through MousekeTools.getNumFromString before
 * calling.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.IsNumeric;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotliveContactModule extends SpotliveModule {

	private ListViewContactAdapter contactAdapter;
	/**
	 * One ninth of the screen height, e.g. 1920 / 9 = 213 px; used as the row icon's side and for
	 * the text column width.
	 */
	private int phone_list_icon_size;
	/**
	 * Items currently listed; getCount returns its size, and phones holds one string per entry at
	 * the same index.
	 */
	private List showPhoneItems;
	/**
	 * Shown on the phone icon while it is pressed; before is shown at rest, and both are scaled
	 * from the same drawable.
	 */
	Bitmap after;
	Bitmap before;
	/**
	 * Filled only by setPhones, with one entry per shown item; a missing or blank phone becomes a
	 * single space so indexes stay aligned.
	 */
	List phones;

	public SpotliveContactModule(Context context) {
		super(context);
		listView = new RefreshListView(context);

		phone_list_icon_size = SpotliveTabBarRootActivity.getScreenHeight() / 9;
		showPhoneItems = new ArrayList();

	}

	public SpotliveContactModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new RefreshListView(context);

		phone_list_icon_size = SpotliveTabBarRootActivity.getScreenHeight() / 9;
		showPhoneItems = new ArrayList();
	}

	/**
	 * Drops the phone list and recycles each bitmap only if it is not already recycled, then nulls
	 * the fields.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		if (phones != null) {
			phones.clear();
			phones = null;
		}
		if (before != null && !before.isRecycled()) {
			before.recycle();
			before = null;
		}
		if (after != null && !after.isRecycled()) {
			after.recycle();
			after = null;
		}
	}

	/**
	 * setPhones runs first so the adapter sees fresh items and phones; contactAdapter exists only
	 * after setAndStart.
	 */
	public void updateList() {
		setPhones();
		super.updateList();
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * The list view must be in the layout and the bitmaps built before setPhones and the adapter
	 * are used by the rows.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		currentLayout.addView(listView, params);
		contactAdapter = new ListViewContactAdapter();
		before = DalratorConfSetting.suofangBitmap(context, ResourceRegistry.getResourceId("R.drawable.wlsj_nearby_phone_icon"),
				DalratorConfSetting.event_listview_img_suofang_size * 0.7f);
		after = DalratorConfSetting.suofangBitmap(context, ResourceRegistry.getResourceId("R.drawable.wlsj_nearby_phone_icon"),
				DalratorConfSetting.event_listview_img_suofang_size * 0.7f);
		setPhones();
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Header rows take the first positions, so they are subtracted to index
					// phones; with one header, position 3 maps to index 2.
					int num = position - listView.getHeaderViewsCount();
					String s = MousekeTools.getNumFromString((String) phones.get(num));
					if (s != null && s.length() > 0) {
						// The first character is skipped before the numeric check, so for "+123"
						// only "123" must be numeric.
						if (IsNumeric.isNumeric(s.substring(1, s.length())))
							DalratorConfSetting.call(s, context);
					}
				}
			}
		});
		listView.setAdapter(contactAdapter);

	}

	/**
	 * Rebuilds phones from scratch; a JSONException, e.g. options without a "phone" key, leaves
	 * phone null and it is stored as " ".
	 */
	private void setPhones() {
		phones = new ArrayList();
		showPhoneItems.clear();
		showPhoneItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		int size = showPhoneItems.size();
		for (int i = 0; i < size; i++) {
			String option = ((Item) showPhoneItems.get(i)).getOptions();
			String phone = null;
			try {
				JSONObject jsonObject = new JSONObject(option);
				phone = jsonObject.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (phone != null)
				phone = phone.trim();
			// A blank value is replaced by a space so the subtitle still has text and the list
			// keeps one entry per item.
			if (phone == null || (phone != null && phone.equals("")))
				phone = " ";
			phones.add(phone);
		}
	}

	/**
	 * The layout fields are overwritten each time a new row is built and are used only while
	 * building it.
	 */
	class ListViewContactAdapter extends BaseAdapter {
		LinearLayout layout;
		LinearLayout layout_o;
		RelativeLayout layout_phone;
		LinearLayout layout_right;
		FrameLayout.LayoutParams layout_o_p;
		int pad = 0;
		int layout_o_W;

		public ListViewContactAdapter() {

			pad = (int) MousekeTools.getRightSize(5.f, 0.f, 0.f);
			// Text column width is the screen width minus two icon sizes, e.g. 1080 - 2 * 213 =
			// 654 px.
			layout_o_W = SpotliveTabBarRootActivity.getScreenWidth() - phone_list_icon_size * 2;
			layout_o_p = new FrameLayout.LayoutParams(layout_o_W, FrameLayout.LayoutParams.FILL_PARENT);

		}

		public int getCount() {
			return showPhoneItems.size();
		}

		/**
		 * Returns the position itself, not the Item.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is built only when no view is recycled; otherwise its holder comes from the tag,
		 * and the binding below runs in both cases.
		 */
		public View getView(final int position, View v, ViewGroup parent) {

			final SingleItemModuleViewHolder holder;
			View view = null;
			final Item it = (Item) showPhoneItems.get(position);
			if (v == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				// Children cannot take focus, so row taps reach the list's OnItemClickListener.
				layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				layout_o = new LinearLayout(context);
				layout_o.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				layout_o.setLayoutParams(layout_o_p);
				layout_o.setOrientation(LinearLayout.VERTICAL);
				layout_o.setPadding(pad, pad, pad, pad);

				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				holder.spotliveImageView.setPadding(pad, pad, pad, pad);
				layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(phone_list_icon_size, phone_list_icon_size));
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_title.setTextSize(DalratorConfSetting.listview_title_text_size);
				holder.txt_title.setPadding(pad, 0, pad, pad * 2);
				holder.txt_subTitle.setTextSize(DalratorConfSetting.listview_title_text_size - 3);
				holder.txt_subTitle.setPadding(pad, pad * 2, pad, 0);

				layout_right = new LinearLayout(context);
				layout_right.setOrientation(LinearLayout.VERTICAL);
				holder.imageView = new ImageView(context);
				holder.imageView.setClickable(true);
				holder.imageView.setEnabled(true);
				holder.imageView.setImageBitmap(before);

				layout_right.addView(holder.imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				layout_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				// Title and subtitle are each half the icon height; title is bottom-aligned and
				// subtitle top-aligned, so they meet at the row's middle.
				layout_o.addView(holder.txt_title, new FrameLayout.LayoutParams(layout_o_W, phone_list_icon_size / 2));
				layout_o.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(layout_o_W, phone_list_icon_size / 2));
				layout_o.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.TOP);

				layout.addView(layout_o, layout_o_p);
				layout.addView(layout_right, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
				view = layout;
				holder.pis = new PostImageState();
				view.setTag(holder);

			} else {

				view = v;
				holder = (SingleItemModuleViewHolder) view.getTag();
			}

			// Set on every bind so the listener captures this row's item, not the one the recycled
			// view was first built for.
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						((ImageView) v).setImageBitmap(after);
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						event.setAction(MotionEvent.ACTION_UP);
						((ImageView) v).setImageBitmap(before);
						// Options are parsed again here rather than read from phones, so a missing
						// "phone" key throws, is caught, and no call is made.
						String option = it.getOptions();
						try {
							JSONObject jsonObject = new JSONObject(option);
							String phone = jsonObject.getString("phone");
							phone = phone.trim();
							phone = MousekeTools.getNumFromString(phone);
							if (phone != null && phone.length() > 0) {
								if (IsNumeric.isNumeric(phone.substring(1, phone.length())))
									DalratorConfSetting.call(phone, context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Returning false leaves the event unconsumed by this listener.
					return false;
				}
			});

			holder.pis = MousekeTools.getImagePis(it.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "phone", "0_0");
			holder.spotliveImageView.setImageUrl(it.getImage(), MousekeTools.makeImageUrl(parentItem, it.getTime(), holder.pis), holder.pis, null,
					DalratorConfSetting.defaultFallbackResource);
			holder.txt_title.setSingleLine();
			holder.txt_title.setText(it.getTitle());
			holder.txt_subTitle.setSingleLine();
			// phones shares indexes with showPhoneItems, so position picks the matching phone
			// string.
			holder.txt_subTitle.setText((String) phones.get(position));

			return view;
		}
	}

}
