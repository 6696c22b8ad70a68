/*
 * Builds a shop screen from a vertical category list on the left, a container for the selected
 * category's JDShopFragment, and a cart button. setAndStart inflates the layout and places the
 * cart button. updateList loads the categories, creates one nav entry per item (view id equals
 * index) and adds a fragment for currentItem. Tapping an entry highlights it, scrolls it toward
 * the middle and swaps in a newly built fragment.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class JDShopModule extends SpotliveModule {

	private ScrollView scrollView;
	ShoppingCatButton shopCat;
	private RelativeLayout mainLayout;
	private TextView[] toolsTextViews;
	private View[] views;
	
	private int scrllViewWidth = 0;
	private int scrollViewMiddle = 0;

	FragmentManager manager;
	FrameLayout fl_container;
	JDShopFragment currentFragment;

	/**
	 * Index into items. It matches the view id set on each nav entry.
	 */
	int currentItem = 0;
	// 响应用户对导航的动作
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// A fresh fragment replaces the container on every tap, even on the current entry.
			// Only a change of selection restyles and scrolls the list.
			if (currentItem != id) {
				changeTextColor(id);
				changeTextLocation(id);
			}
			currentItem = id;
			// 更改中间部分
			currentFragment = getFragment(currentItem);
			if (currentFragment != null) {
				manager.beginTransaction().replace(ResourceRegistry.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
			}
		}
	};

	private List items = new ArrayList();
	
	/**
	 * The cart button is a square one seventh of the screen wide, centred in the quarter-width
	 * column. Example: width 1080 gives catSize 154, toolsWidth 270 and catPad (270-154)/2 = 58.
	 */
	int catSize = SpotliveTabBarRootActivity.getScreenWidth()/7;
	RelativeLayout.LayoutParams catP = new RelativeLayout.LayoutParams(catSize, catSize);
	int toolsWidth = SpotliveTabBarRootActivity.getScreenWidth()/4;
	int catPad = (toolsWidth - catSize)/2;
	
	public JDShopModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();
		// With no items, no nav entries or fragment are built.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if (items.size() != 0) {
			showToolsView();
			initPager();
		}

	}

	@Override
	public void spotliveOnResume() {
		// 更新小红点
		if (shopCat != null) shopCat.updateShoppingCatNum();
		super.spotliveOnResume();
	}

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.jdshop"), null);
		currentLayout.addView(mainLayout, params);
		
		scrollView = (ScrollView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.jdshop_tools_scrlllview"));
		
		shopCat = (ShoppingCatButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.jdshop_cat"));

		catP.setMargins(catPad, catPad, catPad, catPad);
		catP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		shopCat.setLayoutParams(catP);
		shopCat.setShoppingCatImage(ResourceRegistry.getResourceId("R.drawable.jdshop_cat_icon"));
		shopCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) { // 如果是快速双击就会返回false 反之true
					return;
				}
				// 进入购物车
				displayNextLevel(null, null, "100032", "", null);
			}
		});
	}

	private void showToolsView() {
		LinearLayout tools = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.jdshop_tools"));
		int toolsSize = items.size();
		
		int toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		FrameLayout.LayoutParams sl = new FrameLayout.LayoutParams(toolsWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		tools.setLayoutParams(sl);
		tools.setPadding(0, 0, 0, this.toolsWidth); // 底边留出购物车按钮的位置

		toolsTextViews = new TextView[toolsSize];
		views = new View[toolsSize];
		for (int i = 0; i < toolsSize; i++) {
			Item item = (Item) items.get(i);
			View v = View.inflate(context, ResourceRegistry.getResourceId("R.layout.jdshop_leftlist"), null);
			// The index becomes the view id, so the shared click listener can map a tap back to
			// its item.
			v.setId(i);
			v.setOnClickListener(toolsItemListener);
			TextView toolsTextView = (TextView) v.findViewById(ResourceRegistry.getResourceId("R.id.jdshop_leftlist_text"));
			toolsTextView.setSingleLine();
			toolsTextView.setEllipsize(TextUtils.TruncateAt.END);
			toolsTextView.setText(item.getTitle());
			tools.addView(v);
			toolsTextViews[i] = toolsTextView;
			views[i] = v;
		}
		// The first entry is highlighted even though initPager shows currentItem.
		changeTextColor(0);
	}

	private void initPager() {
		manager = getFragmentManager();
		// Falls back to the activity's support FragmentManager, which needs the context to be a
		// FragmentActivity.
		if (manager == null) {
			manager = ((FragmentActivity) this.context).getSupportFragmentManager();
		}
		currentFragment = getFragment(currentItem);
		if (currentFragment != null) {
			manager.beginTransaction().add(ResourceRegistry.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
		}
	}

	final JDShopFragment getFragment(int pos) {
		JDShopFragment lf = null;
		if (items == null || items.size() == 0) {
			return lf;
		}
		lf = new JDShopFragment();
		Bundle bundle = new Bundle();

		Item item = (Item) items.get(pos);
		bundle.putString("typename", item.getTitle());
		bundle.putString("fragment_theme", item.getOption1());
		// Integer.parseInt throws on a non-numeric type.
		bundle.putInt("fragment_type", Integer.parseInt(item.getType())); // 判断类型
		bundle.putLong("fragment_transactionId", item.getItemId());
		bundle.putLong("fragment_parentId", item.getParentId());
		bundle.putLong("fragment_spotLayout", item.getSpotLayout());

		// 传递参数给Fragment
		lf.setArguments(bundle);
		// Sharing the module's cart button lets add-to-cart inside the fragment refresh the same
		// badge.
		lf.setShoppingCatView(shopCat);
		return lf;
	}

	/**
	 * The id must be a valid index. Every other entry is reset to gray on black before the chosen
	 * one is styled.
	 */
	final void changeTextColor(int id) {
		// 导航更新
		for (int i=0; i < toolsTextViews.length; i++) {
			if (i!=id) {
				toolsTextViews[i].setBackgroundColor(ThemeColors.colorLightGray);
				toolsTextViews[i].setTextColor(Color.BLACK);
			}
		}

		toolsTextViews[id].setBackgroundColor(ThemeColors.colorWhite);
		toolsTextViews[id].setTextColor(ThemeColors.colorBrick);
	}
	
	final void changeTextLocation(int id) {
		int top = views[id].getTop(); // 当前子view到顶部的距离
		// Scrolls so the entry's centre meets the scroll view's centre. Example: top 600, view
		// height 1000 (middle 500) and entry height 120 give 600 - 500 + 60 = 160.
		int top2 = top - getScrollViewMiddle();
		int right = getViewheight(views[id])/2; // 当前子view的高度一半
		top2 = top2 + right;
		scrollView.smoothScrollTo(0, top2);
	}

	private int getScrollViewMiddle() {
		// Cached after the first non-zero result. A zero read before layout is retried on the next
		// call.
		if (scrollViewMiddle == 0) scrollViewMiddle = getScrollViewheight()/2;
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		// Despite its name, the field caches the scroll view's height.
		if (scrllViewWidth == 0) scrllViewWidth = scrollView.getBottom() - scrollView.getTop();
		return scrllViewWidth;
	}
	

	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}
	
}
