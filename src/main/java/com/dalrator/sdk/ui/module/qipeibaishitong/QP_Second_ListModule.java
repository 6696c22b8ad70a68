/*
 * Shows a two-level list in a pinned-header list view with an alphabet scroll bar beside it. The
 * transaction's top-level items become section entries in menuList, and each section's children
 * are flattened, in section order, into allList. setAndStart inflates the layout first and then
 * loads the lists, because loading writes to the scroll bar and list view. updateList reloads the
 * data and then shows or hides the no-data layout. Touching a letter jumps to that section's first
 * child. Tapping a row opens the next screen for the matching entry in allList.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.contacts.AlphabetScrollBar;
import com.dalrator.sdk.ui.module.fastorder.PinnedHeaderListView;
import com.dalrator.sdk.ui.module.subsidy.SubsidyItemListAdapter;
import com.dalrator.sdk.ui.module.subsidy.SubsidyMainListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class QP_Second_ListModule extends SpotliveModule {

	PinnedHeaderListView pinnedHeaderListView;
	Item selectParentItem;
	/**
	 * One fifth of the screen width, computed once when the module is built; a 1080 px screen
	 * gives 216, which is passed to the adapter as the image width.
	 */
	int mainListImg_w = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	FrameLayout mainLayout;
	private AlphabetScrollBar m_asb;
	TextView m_letterNotice;

	List menuList;
	List allList;

	SubsidyMainListAdapter sortAdapter;
	SubsidyItemListAdapter itemListAdapter;

	public QP_Second_ListModule(Context context) {
		super(context);
	}

	Animation in, out;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		parentItem = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		// The layout must exist before initList runs, since initList uses m_asb and
		// pinnedHeaderListView.
		initMainLayout();
		initList();
	}

	private void initMainLayout() {
		mainLayout = (FrameLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.qp_second_list_layout"), null);
		currentLayout.addView(mainLayout, params);
		pinnedHeaderListView = (PinnedHeaderListView) findViewById(mainLayout,
				ResourceRegistry
						.getResourceId("R.id.qp_second_main_list"));
		pinnedHeaderListView.setVerticalScrollBarEnabled(false);

		m_asb = (AlphabetScrollBar) findViewById(mainLayout, ResourceRegistry
				.getResourceId("R.id.qp_second_right_list"));
		// The listener reads the menuList field at touch time, so it follows later reloads.
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_letterNotice = (TextView) findViewById(mainLayout,
				ResourceRegistry
						.getResourceId("R.id.qp_second_letter_notice"));
		m_asb.setTextView(m_letterNotice);

	}

	@Override
	public void updateList() {
		super.updateList();
		initList();
		// Runs after initList because it tests the freshly loaded menuList.
		check();
	}

	private void check() {
		if (menuList.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

	private void initList() {
		if (menuList != null)
			menuList.clear();
		// allList keeps the same instance across reloads and is only emptied; menuList is replaced
		// by the query result below.
		if (allList != null)
			allList.clear();
		else {
			allList = new ArrayList();
		}
		menuList = MousekeTools.getShowItems(transaction.getTransactionId(),
				0, 1);
		int length = menuList.size();
		if (length != 0) {
			m_asb.setVisibility(View.VISIBLE);
			m_asb.setMAlphabet(menuList);
			// Flattens children section by section: if section A has 2 children and section B has
			// 3, allList holds 5 items, with A's at 0 to 1 and B's starting at 2.
			for (int i = 0; i < length; i++) {
				List list = MousekeTools.getShowItems(((Item) menuList.get(i))
						.getItemId(), 0, 1);
				for (Object object : list) {
					allList.add(object);
				}
			}
			// The adapter and click listener are created only on the first non-empty load; later
			// loads just hand over the new lists and notify.
			if (sortAdapter == null) {
				sortAdapter = new SubsidyMainListAdapter(context);
				sortAdapter.setList(menuList, allList);
				sortAdapter.setImgWidth(mainListImg_w);
				pinnedHeaderListView.setAdapter(sortAdapter);
				pinnedHeaderListView.setOnScrollListener(sortAdapter);
				// The header view is inflated against the list view without being attached, so it
				// gets the list's layout parameters.
				View view = ((Activity) context).getLayoutInflater().inflate(
						ResourceRegistry
								.getResourceId("R.layout.fast_order_sort_title"),
						pinnedHeaderListView, false);
				pinnedHeaderListView.setPinnedHeaderView(view);
				pinnedHeaderListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView arg0, View arg1,
									int position, long id) {
								if(AvoidDoubleClick.clickAble()){
									// The clicked position indexes straight into the flattened
									// allList.
									Item item = (Item) allList.get(position);
									// Integer.parseInt throws NumberFormatException if the item's
									// type is not a decimal integer.
									MousekeTools.displayNextUi(item.getItemId(),
											item.getParentId(),
											Integer.parseInt(item.getType()),
											item.getOption1(), item
													.getSpotLayout(),
											SpotLiveEngine.userInfo, context);
								}
							}
						});
			} else {
				sortAdapter.setList(menuList, allList);
				sortAdapter.notifyDataSetChanged();
			}
		} else {
			// With no sections the scroll bar is removed from layout.
			m_asb.setVisibility(View.GONE);
		}

	}

	// Scrolls the list to the first entry of the section whose title matches the touched letter
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {

		@Override
		public void onTouch(String letter) {
			int length = menuList.size();
			int position = -1;
			// Keeps the last index whose title equals the letter; it only decides whether any
			// section matches before scrolling.
			for (int i = 0; i < length; i++) {
				Item item = (Item) menuList.get(i);
				position = item.getTitle().equals(letter) ? i : position;
			}
			if (position != -1) {
				pinnedHeaderListView
						.setSelection(getCurrentPositionWithTitle(letter));
			}
		}

	}

	/**
	 * Takes the id of the last section titled title, then returns the index of its first child in
	 * allList, or -1. With A (id 10, 2 children) and B (id 20, 3 children), "B" gives 2. If no
	 * title matches, parentid stays 0 and any child with parent id 0 is returned.
	 */
	public int getCurrentPositionWithTitle(String title) {
		int length = menuList.size();
		long parentid = 0;
		for (int i = 0; i < length; i++) {
			Item item = (Item) menuList.get(i);
			if (item.getTitle().equals(title)) {
				parentid = item.getItemId();
			}
		}
		int position = -1;
		int alllength = allList.size();
		for (int i = 0; i < alllength; i++) {
			Item item = (Item) allList.get(i);
			if (parentid == item.getParentId()) {
				position = i;
				return position;
			}
		}
		return position;
	}

}
