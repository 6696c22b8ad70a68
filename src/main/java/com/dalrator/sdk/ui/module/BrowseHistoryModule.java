/*
 * Shows the items the user has browsed as a list, opens an item on tap, and lets a long press or
 * the title-bar icon remove one record or all of them. setAndStart loads the browsed items through
 * MousekeTools, binds them to BrowseAdapter and turns the title icon into a delete button.
 * Deleting sets an item's browse value to 0 and writes it back through SpotLiveEngine.itemDao,
 * then updates hasBrowseItems and the adapter. When the list ends up empty, the screen switches to
 * the no-data layout and hides the title icon.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.Iterator;
import java.util.List;

public class BrowseHistoryModule extends SpotliveModule {

	/**
	 * Items currently shown; BrowseAdapter holds this same list object, so clearing one empties
	 * what the adapter sees.
	 */
	List hasBrowseItems;
	/**
	 * Message passed to setNodataDesc whenever the list is empty, whether at start or after a
	 * delete.
	 */
	String noDataStr = "暂无浏览记录...";
	BrowseAdapter browseAdapter;

	public BrowseHistoryModule(Context context) {
		super(context);
		// The list view is created here so it already exists when setAndStart adds it to
		// currentLayout.
		listView = new RefreshListView(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("浏览历史");
		// editQrcode runs after the load and sets the icon's image and listener but not its
		// visibility, so an icon hidden by an empty load stays hidden.
		currentLayout.addView(listView, params);
		initMacroPart2MoreListAndSetAdapter();
		editQrcode();

	}

	/**
	 * Turns the title-bar icon into a clear-all button. A click is ignored while AvoidDoubleClick
	 * blocks it or the list is empty; otherwise it opens the confirm dialog with clearAll true,
	 * where the position 0 is never read.
	 */
	private void editQrcode() {
		title_qrcode.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.delete_icon"));
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (hasBrowseItems == null || hasBrowseItems.size() == 0)
						return;
					showDeleteDialog(0, true);
				}
			}
		});
	}

	/**
	 * Reached from the confirm dialog when clearAll is set; each item gets browse value 0 and is
	 * saved individually before the list is emptied.
	 */
	final void deleteAll() {
		if (hasBrowseItems == null || hasBrowseItems.size() == 0)
			return;
		for (Iterator iterator = hasBrowseItems.iterator(); iterator.hasNext();) {
			Item item = (Item) iterator.next();
			item.setBrowse(0L);
			SpotLiveEngine.itemDao.update(item);
		}
		// Clearing in place empties the list the adapter also references; setItems then receives
		// that same list, clears it again and keeps it.
		hasBrowseItems.clear();
		browseAdapter.setItems(hasBrowseItems);
		browseAdapter.notifyDataSetChanged();
		// The clear above makes this always true, so every clear-all ends on the no-data layout
		// with the icon hidden.
		if (hasBrowseItems.size() == 0) {
			setNodataDesc(noDataStr);
			title_qrcode.setVisibility(View.GONE);
			showNodataLayout();
		}
	}

	/**
	 * Loads the browsed items and picks the starting layout: an empty result shows the no-data
	 * layout and hides the delete icon, any other result shows the icon. The adapter and both
	 * listeners are attached in either case.
	 */
	private void initMacroPart2MoreListAndSetAdapter() {
		hasBrowseItems = MousekeTools.getHasBrowseItems();
		if (hasBrowseItems.size() == 0) {
			setNodataDesc(noDataStr);
			title_qrcode.setVisibility(View.GONE);
			showNodataLayout();
		} else {
			title_qrcode.setVisibility(View.VISIBLE);
		}

		browseAdapter = new BrowseAdapter(context);
		browseAdapter.setItems(hasBrowseItems);
		listView.setAdapter(browseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The list position is one higher than the data index, so position - 1 maps
					// the row to hasBrowseItems; tapping position 1 opens item 0. The item's ids,
					// type, option and layout are handed to displayNextLevel.
					Item item = (Item) hasBrowseItems.get(position - 1);
					displayNextLevel(item.getItemId(),
							item.getParentId(), item.getType(),
							item.getOption1(), item.getSpotLayout());
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView parent, View v,
					int position, long id) {
				// Uses the same one-row offset as a tap; returning true consumes the long press so
				// no item click follows it.
				showDeleteDialog(position - 1, false);
				return true;
			}
		});
	}

	/**
	 * position indexes hasBrowseItems and is read only when clearAll is false. The confirm action
	 * is attached through setNegativeButton and the cancel action through setPositiveButton, so
	 * the shown labels come from those resource ids rather than from the slot names.
	 */
	final void showDeleteDialog(final int position, final boolean clearAll) {
		String deleteRecordAlter = "删除浏览记录?";
		String deleteAllRecordAlter = "清空所有?";
		String title = clearAll ? deleteAllRecordAlter : deleteRecordAlter;
		CustomDialog.Builder builder = new CustomDialog.Builder((Context) ActivityStack
				.peek().get());
		builder.setTitle(title).setNegativeButton(
				ResourceRegistry.getResourceId("R.string.positive"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
							if (clearAll)
								deleteAll();
							else {
								// After the item is saved, the list is reloaded from MousekeTools
								// rather than edited by index, so the rows match whatever
								// getHasBrowseItems returns after the update.
								Item item = (Item) hasBrowseItems
										.get(position);
								item.setBrowse(0L);
								SpotLiveEngine.itemDao.update(item);
								// The old list is emptied here and again by setItems before the
								// adapter adopts the reloaded one.
								hasBrowseItems.clear();
								hasBrowseItems = MousekeTools
										.getHasBrowseItems();
								browseAdapter.setItems(hasBrowseItems);
								browseAdapter.notifyDataSetChanged();
								if (hasBrowseItems.size() == 0) {
									setNodataDesc(noDataStr);
									showNodataLayout();
									title_qrcode.setVisibility(View.GONE);
								}
							}
						}
					}
				}).setPositiveButton(
				ResourceRegistry.getResourceId("R.string.cancle"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble())
							dialog.dismiss();
					}
				}).create().show();
	}

	class BrowseAdapter extends BaseAdapter {

		Context context;
		LinearLayout layout;
		LinearLayout reLayout;
		List items;
		int itemLayoutHeight = 0;

		public BrowseAdapter(Context context) {
			this.context = context;
			// Row height is four fifths of the list icon size, using integer division; a size of
			// 100 gives 80 for the row and 40 for each of the two text lines.
			itemLayoutHeight = DalratorConfSetting.ListViewIconSize * 4 / 5;
		}

		/**
		 * Empties the previously held list in place before taking the new one, so any other
		 * reference to that old list, such as hasBrowseItems, sees it emptied too.
		 */
		public void setItems(List items) {
			if (this.items != null) {
				this.items.clear();
				this.items = null;
			}
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Item; the click handlers look items up in
			// hasBrowseItems themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			SingleItemModuleViewHolder holder = null;
			// A row is built only when no view is offered for reuse; the holder stored in the tag
			// gives recycled rows their two TextViews directly.
			if (view == null) {
				layout = new LinearLayout(context);
				layout.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.bk_screen_title"));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, itemLayoutHeight);
				layout.setLayoutParams(params);
				holder = new SingleItemModuleViewHolder();
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_title
						.setTextSize(DalratorConfSetting.listview_title_text_size);
				holder.txt_title.setPadding(3, 5, 0, 5);
				holder.txt_subTitle
						.setTextSize(DalratorConfSetting.listview_title_text_size - 4);
				holder.txt_subTitle.setPadding(3, 3, 3, 3);
				reLayout.addView(holder.txt_title,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								itemLayoutHeight / 2));
				reLayout.addView(holder.txt_subTitle,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								itemLayoutHeight / 2));
				holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				reLayout.setPadding(8, 0, 0, 0);
				reLayout.setGravity(Gravity.CENTER_VERTICAL);
				layout.addView(reLayout);
				layout.setPadding(5, 5, 5, 5);
				layout.setFocusable(false);
				// This background replaces the one set at the start of the branch, so this later
				// resource is what rows show.
				layout.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.listview_bg_item"));
				view = layout;
				view.setTag(holder);
			} else
				holder = (SingleItemModuleViewHolder) view.getTag();

			Item item = (Item) items.get(position);
			holder.txt_title.setSingleLine();
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(item.getTitle());
			// An empty subtitle hides the second line; the else branch makes it visible again
			// because a recycled row may have hidden it.
			if (item.getSubtitle().equals(""))
				holder.txt_subTitle.setVisibility(View.GONE);
			else {
				holder.txt_subTitle.setVisibility(View.VISIBLE);
				holder.txt_subTitle.setText(item.getSubtitle());
			}
			return view;
		}

	}
}
