/*
 * Shows the user's saved favorites of kind "flyer" as a list of rows, each with an image, a
 * two-line title and a two-line subtitle. setAndStart builds the list view and its adapter.
 * spotliveOnResume and the adapter's getCount both reload the shared items list from
 * FavoriteTools, and the tap and long-press handlers index into that same list. A tap opens the
 * chosen item's next level. A long press asks to delete the item, sends a delete request with this
 * module as the listener and removes the row locally.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 收藏夹
 * </p>
 */
public class FlyerFavoriteModule extends SpotliveModule implements FavoriteListener {

	/**
	 * Raw list of Item objects shared by the module and its adapter; it is replaced wholesale on
	 * resume and on every adapter count query, so indexes always refer to the latest load.
	 */
	List items;

	/**
	 * Creates the list view and an empty list up front; the adapter and listeners are attached
	 * later in setAndStart.
	 */
	public FlyerFavoriteModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		items = new ArrayList();
	}

	/**
	 * After this, items stays null until spotliveOnResume or the adapter's getCount loads it
	 * again.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (null != items) {
			items.clear();
			items = null;
		}
	}

	/**
	 * Reloads the flyer favorites, shows or hides the empty-state layout depending on whether any
	 * exist, and redraws the list if setAndStart has already created the adapter.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		items = FavoriteTools.getAllMyFavoriteItems("flyer");
		if (items.size() == 0)
			showNodataLayout();
		else
			hideNodataLayout();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Null until setAndStart runs, which is why the refresh paths check it first.
	 */
	FlyerFavoriteAdapter adapter;

	/**
	 * The no-data text is set and the list view is added to the layout before the adapter and
	 * listeners are attached.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		hideTitle();
		setNodataDesc(MousekeTools.getTextFromResId(context, ResourceRegistry.getResourceId("R.string._go_to_the_collection_")));
		currentLayout.addView(listView, params);

		adapter = new FlyerFavoriteAdapter(context);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int srcPosition, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Row positions are one ahead of the items indexes, so a tap on row 1 opens
					// items index 0.
					int position = srcPosition - 1;
					item = (Item) items.get(position);
					AyLog.d("SpotliveNewsListModule", "type:" + item.getType() + "  itemId:" + item.getItemId() + "  position:" + position);
					// The tapped item is kept in the inherited item field before its id, parent,
					// type, option and layout are passed on to displayNextLevel.
					displayNextLevel(item.getItemId(), item.getParentId(), item.getType(), item.getOption1(), item.getSpotLayout());
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int srcPosition, long id) {
				// Uses the same one-row offset as taps; returning true consumes the long press, so
				// no tap is delivered after it.
				final int position = srcPosition - 1;
				showDeleteDialog(position);
				return true;
			}
		});
	}

	/**
	 * Builds the confirmation dialog on the activity at the top of ActivityStack, with a title
	 * that joins the delete prompt and the item's title. The button set as negative, labeled with
	 * the positive string, deletes; the one set as positive, labeled cancel, only dismisses.
	 */
	final void showDeleteDialog(final int position) {
		new CustomDialog.Builder((Context) ActivityStack.peek().get())
		.setTitle(getResources().getString(ResourceRegistry.getResourceId("R.string.historical_delete")) + " " + ((Item) items.get(position)).getTitle() + " ?")
		.setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (AvoidDoubleClick.clickAble()) {
					dialog.dismiss();
					// The favorite record is looked up by the item's id before the row is removed,
					// because removal shifts every later index down by one.
					FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools.getFavoriteItemFromItemId(((Item) items.get(position)).getItemId()), context, FlyerFavoriteModule.this, "picture");
					items.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancel"), new DialogInterface.OnClickListener() {
			// Cancel only closes the dialog, behind the same double-click guard as delete.
			public void onClick(DialogInterface dialog, int which) {
				if (AvoidDoubleClick.clickAble()) {
					dialog.dismiss();
				}
			}
		}).create().show();
	}

	/**
	 * Adapter over the outer items list; it keeps the most recently built containers in fields,
	 * but each row's views are reached through the SingleItemModuleViewHolder stored in its tag.
	 */
	class FlyerFavoriteAdapter extends BaseAdapter {

		Context context;
		int count;
		FrameLayout frameLayout;
		LinearLayout layout;
		LinearLayout reLayout;

		public FlyerFavoriteAdapter(Context context) {
			this.context = context;

		}

		/**
		 * Reloads the flyer favorites on each call and returns their count, so every
		 * notifyDataSetChanged redraws from the stored favorites.
		 */
		@Override
		public int getCount() {
			items = FavoriteTools.getAllMyFavoriteItems("flyer");
			count = items.size();
			return count;
		}

		/**
		 * Returns the position itself rather than an Item; the click handlers read items directly
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a row only when none is recycled: a horizontal layout holding the square icon and
		 * a vertical column of title and subtitle, each half the icon height. Recycled rows reuse
		 * the holder from their tag, and every row then has its text and image rebound for its
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				// ❤️❤️new一个新的容器
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);

				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(DalratorConfSetting.ListViewIconSize, DalratorConfSetting.ListViewIconSize));
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_title.setTextSize(DalratorConfSetting.listview_title_text_size);
				holder.txt_title.setPadding(3, 8, 0, 5);
				// The subtitle text is three units smaller than the title text.
				holder.txt_subTitle.setTextSize(DalratorConfSetting.listview_title_text_size - 3);
				holder.txt_subTitle.setPadding(3, 5, 0, 8);
				// ❤️❤️将小的控件添加进去
				reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, DalratorConfSetting.ListViewIconSize / 2));
				reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, DalratorConfSetting.ListViewIconSize / 2));
				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				reLayout.setPadding(8, 0, 0, 0);
				// ❤️❤️添加总容器
				layout.addView(reLayout);
				layout.setPadding(5, 5, 5, 5);
				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = (Item) items.get(position);
			holder.txt_title.setLines(2);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(item.getTitle());
			holder.txt_subTitle.setText(item.getSubtitle());

			// Image parameters are keyed on the item id with fixed size and kind arguments. The
			// URL is built from the item's time and those parameters, and the item's own image
			// value is passed alongside it.
			holder.pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			String imageUrl = MousekeTools.makeImageUrl(null, item.getTime(), holder.pis);
			holder.spotliveImageView.setImageUrl(item.getImage(), imageUrl, holder.pis, null, DalratorConfSetting.defaultFallbackResource);
			return convertView;
		}

	}

	/**
	 * Only asks the adapter to redraw, which reloads the favorites through getCount; it does
	 * nothing before setAndStart.
	 */
	@Override
	public void setFavorite() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
