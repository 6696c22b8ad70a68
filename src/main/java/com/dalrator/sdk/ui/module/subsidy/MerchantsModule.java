/*
 * Builds a tabbed screen: a horizontally scrolling row of category titles above a ViewPager, with
 * one MerchantsFragment per category. setAndStart drives setup in a fixed order: it looks up the
 * item for the transaction, splits the item's option7 text into category names, inflates the
 * layout, binds its views in initView, then builds the tab row and the pages. Tabs and pages are
 * kept in step both ways. A tab click turns the pager, and pageListener calls selectTab, which
 * re-marks the tab, sets the screen title and scrolls the tab row. categoryNames,
 * columnSelectIndex and the pager are the state both paths share.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MerchantsModule extends SpotliveModule {
	private LinearLayout lableMainLayout;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	/**
	 * Titles in tab order; index i names tab i, page i and the search key of fragment i.
	 */
	List categoryNames;
	private LinearLayout lable_rlayout;
	private LinearLayout.LayoutParams lable_rlayoutParams;
	ViewPager mViewPager;
	private MerchantsFragmentPagerAdapter mAdapter;

	MerchantsTask mt;

	public MerchantsModule(Context context) {
		super(context);
	}

	/**
	 * Index of the chosen tab; initTabColumn marks this tab selected when it builds the row, and
	 * selectTab updates it.
	 */
	private int columnSelectIndex = 0;
	public ImageView shade_left;
	public ImageView shade_right;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	private List fragments = new ArrayList();

	/**
	 * Appends the entries of option7 to categoryNames, splitting on ';' after turning full-width
	 * '；' into ';', so "A；B;C" gives A, B, C. Existing entries are kept, since the list is only
	 * created when null. A null item or empty text leaves the list empty but non-null, which
	 * initTabColumn and initFragment rely on when they call size().
	 */
	private void initCategoryNames(Item item) {
		if (categoryNames == null)
			categoryNames = new ArrayList();
		if (item == null)
			return;
		String str = item.getOption7() == null ? null : item.getOption7().replaceAll("；", ";");
		if (str != null && !str.equals("")) {
			String tmp[] = str.split(";");
			int i, length = tmp.length;
			for (i = 0; i < length; i++)
				categoryNames.add(tmp[i]);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();

		allViewsInLayout.add(lableMainLayout);

		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);

		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
		if (fragments != null)
			fragments.clear();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(),
				transaction.getParentId());
		// A null item leaves titleName unchanged and, through initCategoryNames, gives an empty
		// category list.
		if (item != null) {
			titleName = item.getTitle();
		}
		initCategoryNames(item);
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Each tab is a quarter of the screen wide, so a 1080 px screen gives 270 px tabs and
		// about four fit at once.
		mItemWidth = mScreenWidth / 4;
		lableMainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.lable_layout"), null);
		currentLayout.addView(lableMainLayout, params);
		// Order matters: initView needs lableMainLayout already inflated, and setChangelView needs
		// the views initView binds.
		initView();

		setChangelView();
	}

	private void initView() {
		// Stays hidden until initTabColumn finds at least one category.
		currentLayout.setVisibility(View.GONE);

		mRadioGroup_content = (LinearLayout) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_scroll_layout"));

		// The tab strip is a thirteenth of the screen height, with integer division, so 1920 px
		// gives 147 px.
		int screen_height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		lable_rlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screen_height);

		lable_rlayout.setLayoutParams(lable_rlayoutParams);

		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_rl_column"));
		mViewPager = (ViewPager) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_mViewPager"));
		mViewPager.setOffscreenPageLimit(1);

		shade_left = (ImageView) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_shade_left"));
		shade_right = (ImageView) lableMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.lable_shade_right"));

	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	private void initTabColumn() {

		// Clearing first keeps a rebuild from stacking new tabs after old ones.
		mRadioGroup_content.removeAllViews();
		int count = categoryNames.size();
		if (count == 0)
			currentLayout.setVisibility(View.GONE);
		else
			currentLayout.setVisibility(View.VISIBLE);

		// The cast requires the module's context to be a FragmentActivity; initFragment depends on
		// the same cast.
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				rl_column);
		int dp3 = (int) MousekeTools.getRightSize(3f, 0f, 5f);
		int textSize = DalratorConfSetting.window_title_txtsize - 3;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout view = (RelativeLayout) View
					.inflate(
							context,
							ResourceRegistry.getResourceId("R.layout.lable_item_title_layout"),
							null);
			// Only the first tab's underline is shown at the start; selectTab and the click
			// listener manage it afterwards.
			if (i == 0)
				view.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
			params.leftMargin = dp3;
			params.rightMargin = dp3;
			TextView title = (TextView) view
					.findViewById(ResourceRegistry.getResourceId("R.id.lable_title"));
			title.setTextAppearance(context, ResourceRegistry.getResourceId("R.style.top_category_scroll_view_item_text"));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(textSize);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id equals the tab index.
			view.setId(i);

			title.setText((CharSequence) categoryNames.get(i));
			title.setTextColor(getResources().getColorStateList(
					ResourceRegistry.getResourceId("R.color.top_category_scroll_text_color_day")));

			// measure(0, 0) passes an UNSPECIFIED spec, so the title reports its natural text
			// width. The 2 px underline below then takes exactly that width.
			title.measure(0, 0); // 先得重新修正一下textview的宽度，
			// 才会进行下一次获取宽度
			View tmp_line_v = view.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")); // 指示下面的线

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					title.getMeasuredWidth(), 2);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			tmp_line_v.setLayoutParams(layoutParams);
			if (columnSelectIndex == i) {
				view.setSelected(true);
			}
			// Walks every tab. It deselects each tab other than the clicked one and hides its
			// underline, then selects the clicked tab and turns the pager to its index.
			// pageListener handles the page change.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(
									View.INVISIBLE);
						} else {
							child.setSelected(true);
							child.findViewById(ResourceRegistry.getResourceId("R.id.lable_line"))
									.setVisibility(View.VISIBLE);
							// Here i is the inner loop index, which equals the clicked tab's
							// position because tabs were added at their index.
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(view, i, params);
		}
	}

	private void initFragment() {
		int count = categoryNames.size();
		// Cleared so a repeated call does not keep pages from an earlier category list.
		fragments.clear();
		for (int i = 0; i < count; i++) {
			// Each page gets its category name as the "searchKey" argument, so page i searches for
			// tab i's title.
			String columnName = (String) categoryNames.get(i);
			Bundle data = new Bundle();
			data.putString("searchKey", columnName);
			MerchantsFragment fragment = new MerchantsFragment(
					(FragmentActivity) context);
			fragment.setArguments(data);
			fragments.add(fragment);
		}

		mAdapter = new MerchantsFragmentPagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			// A swipe reaches the tab row only through this call, which keeps tab selection in
			// step with the page.
			selectTab(position);
		}
	};

	/**
	 * 选择的Column里面的Tab
	 * */
	final void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		// tab_postion must be a valid index into categoryNames.
		setTitle((String) categoryNames.get(tab_postion));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that centres the chosen tab: left + half its width − half the screen.
			// For example, left 540, width 270 and screen 1080 give 540 + 135 − 540 = 135.
			int i2 = l + k / 2 - mScreenWidth / 2;

			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			// Only the chosen tab is selected and underlined. The others use INVISIBLE, not GONE,
			// so their layout space is kept.
			if (j == tab_postion) {
				ischeck = true;
				checkView.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}

	}
}
