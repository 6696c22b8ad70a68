/*
 * Builds a two-pane quick-order screen: a section menu on the left, a pinned-header list of all
 * items on the right, and a bottom bar with the total, a cat button and a post button. setAndStart
 * inflates the layout, then initList loads sections and their items through MousekeTools and binds
 * them to both adapters. The two panes keep each other in step: a menu tap scrolls the item list,
 * and SortAdapterListener moves the menu selection back. Changes to quantities flow from the
 * adapters through listener callbacks into updateTotalMoney, which reads the shared
 * ShoppingPeople.shoppingPeople state.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatBtnFirst;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class FastOrderModule extends SpotliveModule {

	RelativeLayout mainLayout;

	TextView totalMoney, clearCat;
	ImageView emptyCat;

	TextView post;

	ShoppingCatBtnFirst shoppingCatButton;

	ListView menuListView;

	PinnedHeaderListView pinnedHeaderListView;

	List menuList;

	FastOrderMenuAdapter menuAdapter;
	SortAdapter sortAdapter;
	List allList;

	RelativeLayout catLayout;
	ListView catListView;
	FastOrderCatAdapter fastOrderCatAdapter;

	/**
	 * Text size for the total and post labels, three below the window title size from
	 * DalratorConfSetting.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	public FastOrderModule(Context context) {
		super(context);

	}

	/**
	 * Views must exist before updateTotalMoney runs, since it touches emptyCat, post, totalMoney
	 * and shoppingCatButton.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainLayout();
		updateTotalMoney();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (shoppingCatButton != null)
			shoppingCatButton.updateShoppingCatNum();
		updateTotalMoney();
	}

	@Override
	public void updateList() {
		super.updateList();
		initList();
	}

	/**
	 * menuList holds top-level sections for the transaction, and allList is the flattened items of
	 * every section in menu order. Example: sections A (2 items) and B (3 items) give allList of
	 * five, A's first. Needs menuListView and pinnedHeaderListView already found, so it runs only
	 * after initMainLayout.
	 */
	private void initList() {
		if (menuList != null)
			menuList.clear();
		if (allList != null) {
			allList.clear();
		} else {
			allList = new ArrayList();
		}
		menuList = MousekeTools.getShowItems(transaction.getTransactionId(), 0,
				1);
		int len = menuList.size();
		for (int i = 0; i < len; i++) {
			List<Item> items = MousekeTools.getShowItems(((Item) menuList.get(i)).getItemId(), 0, 1);
			for (Item item : items) {
				allList.add(item);
			}
		}
		// The adapters are created once, and later calls only swap in the new lists and refresh.
		if (menuAdapter == null) {
			menuAdapter = new FastOrderMenuAdapter(context);
			menuAdapter.setMenuList(menuList);
			menuListView.setAdapter(menuAdapter);
		} else {
			menuAdapter.setMenuList(menuList);
			menuAdapter.notifyDataSetChanged();
		}

		if (sortAdapter == null) {
			sortAdapter = new SortAdapter(context);
			sortAdapter.setList(menuList, allList);
			sortAdapter.setSortAdapterListener(sortAdapterListener);
			pinnedHeaderListView.setAdapter(sortAdapter);
			pinnedHeaderListView.setOnScrollListener(sortAdapter);
			// The pinned header is a separate view inflated from fast_order_sort_title and not
			// attached to the list.
			pinnedHeaderListView
					.setPinnedHeaderView(((Activity) context)
							.getLayoutInflater().inflate(
									ResourceRegistry.getResourceId("R.layout.fast_order_sort_title"),
									pinnedHeaderListView, false));
		} else {
			sortAdapter.setList(menuList, allList);
			sortAdapter.notifyDataChanged();
		}
	}

	private void initCatLayout() {
		// Called before the click listeners below are set, so fastOrderCatAdapter is ready when
		// the clear handler uses it.
		catLayout = (RelativeLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.fast_order_cat_layout"));
		catListView = (ListView) findViewById(catLayout,ResourceRegistry.getResourceId("R.id.fast_order_cat_list"));
		fastOrderCatAdapter = new FastOrderCatAdapter(context);
		catListView.setAdapter(fastOrderCatAdapter);
		fastOrderCatAdapter.setSortCatListener(sortCatListener);
	}

	SortCatListener sortCatListener = new SortCatListener() {

		// Runs after the cat adapter changes a quantity. It refreshes item counts and the total,
		// and closes the cat layout once no shops remain.
		@Override
		public void syncGoodsNum() {
			sortAdapter.notifyOnlyNum();
			updateTotalMoney();
			if (ShoppingPeople.shoppingPeople.getShops().size() == 0) {
				hideCatLayout();
			}
		}
	};

	public interface SortCatListener {
		void syncGoodsNum();
	}

	/**
	 * While the cat layout is showing, both lists are disabled so they stop reacting underneath
	 * it, and hideCatLayout re-enables them.
	 */
	private void showCatLayout() {
		if (catLayout != null && catLayout.getVisibility() == View.GONE) {
			catLayout.setVisibility(View.VISIBLE);
			menuListView.setEnabled(false);
			pinnedHeaderListView.setEnabled(false);
		}
	}

	final void hideCatLayout() {
		if (catLayout != null && catLayout.getVisibility() == View.VISIBLE) {
			catLayout.setVisibility(View.GONE);
			menuListView.setEnabled(true);
			pinnedHeaderListView.setEnabled(true);
		}
	}

	/**
	 * Toggles between GONE and VISIBLE. A null catLayout, or one in the INVISIBLE state, is left
	 * unchanged.
	 */
	final void controlCat() {
		if (catLayout != null && catLayout.getVisibility() == View.GONE) {
			showCatLayout();
		} else if (catLayout != null && catLayout.getVisibility() == View.VISIBLE) {
			hideCatLayout();
		}
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context ,
				ResourceRegistry.getResourceId("R.layout.fast_order"), null);

		initCatLayout();

		totalMoney = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.fast_order_total_money"));
		totalMoney.setTextSize(currentTxtSize);

		clearCat = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.fast_order_cat_clear"));
		clearCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing touches every view that shows quantities, so the cat list, button
				// badge, item counts and total all agree again.
				ShoppingPeople.shoppingPeople.clearShoppingCat();
				fastOrderCatAdapter.notifyDataSetChanged();
				shoppingCatButton.updateShoppingCatNum();
				sortAdapter.notifyOnlyNum();
				updateTotalMoney();
				hideCatLayout();
			}
		});

		post = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.fast_order_post"));
		post.setTextColor(ThemeColors.colorWhite);
		// The post button takes two fifths of the screen width, e.g. 432 px on a 1080 px screen.
		LinearLayout.LayoutParams layoutPararms = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() * 2 / 5,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutPararms.gravity = Gravity.CENTER;
		post.setLayoutParams(layoutPararms);
		post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Current shops are copied into the buy list before moving to the next level.
				ShoppingPeople.shoppingPeople.addShopsToBuyShops(
						ShoppingPeople.shoppingPeople.getShops());
				displayNextLevel(null, null, "100033", "", null);
			}
		});
		post.setTextSize(currentTxtSize);

		emptyCat = (ImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.fast_order_empty_cat"));
		emptyCat.setImageResource(ResourceRegistry.getResourceId("R.drawable.fast_order_empty_cat"));
		shoppingCatButton = (ShoppingCatBtnFirst) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.fast_order_cat"));
		shoppingCatButton
				.setShoppingCatImage(ResourceRegistry.getResourceId("R.drawable.shopping_cat_fastorder"));
		shoppingCatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlCat();
			}
		});

		menuListView = (ListView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.fast_order_menu"));
		menuListView.setVerticalScrollBarEnabled(false);

		// The menu pane takes 7/24 of the screen width, e.g. 315 px on a 1080 px screen.
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() * 7 / 24,
				LinearLayout.LayoutParams.MATCH_PARENT);
		menuListView.setLayoutParams(menuParams);

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Jumps the item list to the first row of the tapped section, found by the
				// section's item id.
				Item item = (Item) menuList.get(position);
				menuAdapter.setSelectPosition(position);
				pinnedHeaderListView.setSelection(sortAdapter
						.getPositionForSection(item.getItemId()));
			}
		});

		pinnedHeaderListView = (PinnedHeaderListView) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.fast_order_all"));
		pinnedHeaderListView.setVerticalScrollBarEnabled(false);

		currentLayout.addView(mainLayout, params);

		pinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// Tells the adapter whether the list is moving, for both flinging and touch
					// scrolling.
					switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						sortAdapter.setScrolling(false);
						break;
					// 由于用户的操作，屏幕产生惯性滚动
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						sortAdapter.setScrolling(true);
						break;
					// 用户触摸屏幕滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						sortAdapter.setScrolling(true);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		initList();
	}

	public interface SortAdapterListener {
		void sortAdapterSelect(Long sectionId);

		void updateUi();
	}

	SortAdapterListener sortAdapterListener = new SortAdapterListener() {

		@Override
		public void sortAdapterSelect(Long sectionId) {
			int position = getPositionFromParentId(sectionId);
			int index1 = menuListView.getLastVisiblePosition();
			int index2 = menuListView.getFirstVisiblePosition();
			menuAdapter.setSelectPosition(position);
			if (position > index1) {
				menuListView.smoothScrollToPosition(position + 1);
			} else if (position < index2) {
				menuListView.smoothScrollToPosition(position - 1);
			}
		}

		@Override
		public void updateUi() {
			shoppingCatButton.updateShoppingCatNum();
			fastOrderCatAdapter.notifyDataSetChanged();
			updateTotalMoney();
		}
	};

	/**
	 * A zero total switches the bar to its empty state: post is disabled, grey and hidden, and the
	 * cat button is hidden. Any other total shows the brick-coloured post button and the amount
	 * with a yuan sign.
	 */
	final void updateTotalMoney() {
		Double money = ShoppingPeople.shoppingPeople
				.getPriceForShops(ShoppingPeople.shoppingPeople.getShops());
		if (money == 0) {
			emptyCat.setVisibility(View.VISIBLE);
			post.setEnabled(false);
			post.setText("消费满" + 0.01 + "配送");
			post.setBackgroundColor(Color.GRAY);
			totalMoney.setText("购物车是空的");
			totalMoney.setGravity(Gravity.LEFT | Gravity.CENTER);
			shoppingCatButton.setVisibility(View.GONE);
			post.setVisibility(View.GONE);
		} else {
			emptyCat.setVisibility(View.INVISIBLE);
			post.setText("选好了");
			post.setBackgroundColor(ThemeColors.colorBrick);
			post.setVisibility(View.VISIBLE);
			post.setEnabled(true);
			totalMoney.setGravity(Gravity.CENTER);
			shoppingCatButton.setVisibility(View.VISIBLE);
			totalMoney.setText("¥" + money);
		}
	}

	/**
	 * Linear search of menuList for the section whose item id equals parentId. A missing id
	 * returns 0, so the first section gets selected. Example: ids 5, 9, 12 with parentId 9 give 1,
	 * and parentId 7 gives 0.
	 */
	final int getPositionFromParentId(Long parentId) {
		int len = menuList.size();
		for (int i = 0; i < len; i++) {
			Item item = (Item) menuList.get(i);
			if (item.getItemId().longValue() - parentId == 0)
				return i;
		}
		return 0;
	}

}
