/*
 * Shows up to three label tabs in the title bar and a ViewPager with one NewsFragment page per
 * tab. setAndStart inflates the page layout, then initView finds the title views and calls
 * setChangelView. setChangelView loads the tab items, rebuilds the tab row, and rebuilds the pages
 * only on an update or when there is no network. A tab click moves the pager, and a page change
 * calls selectTab through pageListener, which updates the title, the scroll position and the
 * highlight. columnSelectIndex is the selected index that the tabs, the pager, resume handling and
 * image messages all share.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lable.NewsFragment;
import com.dalrator.sdk.ui.module.lable.NewsFragmentPagerAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class LableOnTitleModule extends SpotliveModule {

    /**
     * Upper limit on how many tabs and pages are built from the loaded items.
     */
    private static final int showMaxItemCount = 3;
    private LinearLayout lableMainLayout;
    LinearLayout mRadioGroup_content;
    private LinearLayout ll_more_columns;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    ViewPager mViewPager;
    private NewsFragmentPagerAdapter mAdapter;
    // 左阴影部分
    public ImageView shade_left;
    // 右阴影部分
    public ImageView shade_right;
    // 屏幕宽度
    private int mScreenWidth = 0;
    // Item宽度
    private int mItemWidth = 0;
    /**
     * Untyped list holding NewsFragment instances, which are cast back to NewsFragment when used;
     * the pager adapter is built over this same list.
     */
    private List fragments = new ArrayList();

    private RelativeLayout rl_column;
    /**
     * Survives rebuilds of the tabs and pages; initFragment resets it to 0 when it is no longer a
     * valid index.
     */
    private int columnSelectIndex = 0;
    private LinearLayout lable_rlayout;
    private RelativeLayout.LayoutParams lable_rlayoutParams;

    private List<Item> lableItemList = new ArrayList<Item>();


    public LableOnTitleModule(Context context) {
        super(context);
    }

    /**
     * After the base cleanup, registers this module's title and layout views in allViewsInLayout.
     * It then recycles each fragment and its listeners and empties both the fragment list and the
     * tab item list.
     */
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
    	if(fragments!=null){
            for (NewsFragment fragment : (List<NewsFragment>)fragments){
                fragment.recycle();
                fragment.recycleListener();
            }
            fragments.clear();
        }
        if (lableItemList!=null){
        	lableItemList.clear();
        }
    }

    /**
     * Replaces lableItemList with a fresh query for this transaction and trims it from the end.
     * For example, five results lose indexes 4 and 3, leaving 0 to 2.
     */
    private void initShowItemList() {
        //现在最多显示3个
        lableItemList = MousekeTools.getShowItems(transaction.getTransactionId(), 20, 1);
        int listSize =  lableItemList.size();
        if(listSize>showMaxItemCount){
           for(int i=listSize-1; i>showMaxItemCount-1;i--){
                lableItemList.remove(i);
            }
        }
    }

    /**
     * Forwards the image path to the selected page, so fragments must already be built and contain
     * columnSelectIndex.
     */
    @Override
    public void sendInitImageMessage(String url) {
        super.sendInitImageMessage(url);
        ((NewsFragment)fragments.get(columnSelectIndex)).sendImagePath(url);
    }
    /**
     * Reloading the list rebuilds the tabs, and the pages too when setChangelView's condition
     * holds.
     */
    @Override
    public void updateList() {
        super.updateList();
        setChangelView();
    }
    @Override
    public void setAndStart(final AyTransaction transaction) {

        // Below API 11 only a message title is shown; super.setAndStart and view creation are
        // skipped.
        if (Build.VERSION.SDK_INT < 11){
            setTitle("低版本手机无法使用此UI");
        }else {
            super.setAndStart(transaction);
            mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            // 只显示3个fragment，每个Item宽度为总宽的4分之一
            mItemWidth = mScreenWidth / 4;// 一个Item宽度

            lableMainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
                    .getResourceId("R.layout.lable_on_title"), null);

            // params is the layout parameter object inherited from the base module.
            currentLayout.addView(lableMainLayout, params);

            initView();

        }
    }

    /**
     * 初始化所有View
     */
    private void initView() {
        // Kept hidden until initTabColumn finds at least one item.
        currentLayout.setVisibility(View.GONE);
        mRadioGroup_content = (LinearLayout) title_layout.findViewById(ResourceRegistry.getResourceId("R.id.title_mRadioGroup_content"));
        lable_rlayout = (LinearLayout) title_layout.findViewById(ResourceRegistry.getResourceId("R.id.title_scroll_layout"));
        lable_rlayout.setVisibility(View.VISIBLE);
        hideTitleTxt();
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout.findViewById(ResourceRegistry.getResourceId("R.id.title_mColumnHorizontalScrollView"));
        rl_column = (RelativeLayout) title_layout.findViewById(ResourceRegistry.getResourceId("R.id.title_rl_column"));
        mViewPager = (ViewPager) lableMainLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.lable_ontitle_mViewPager"));
        mViewPager.setOffscreenPageLimit(0);
        setChangelView();
    }

    /**
     * 初始化栏目和页面
     */
    private void setChangelView() {
        // The list must load first, because both the tab builder and the page builder read
        // lableItemList. When neither condition holds, the tabs are redrawn but the existing pages
        // stay in place.
        initShowItemList();
        initTabColumn();
        if(isUpdate()||APNType.getAPNType(context) == APNType.NoNet){
            initFragment();
        }
    }

    /**
     * 当Activity展示时发送的动作
     */
    public void spotliveOnResume() {
    	// Once logged in, the level description is mounted only once, guarded by hasMountData. The
    	// selected page is then asked to refresh its UI.
    	super.spotliveOnResume();
        if (DalratorLoginAdapter.hasLogin() && !hasMountData) {
            SpotLiveEngine.instance.mountLevelDescription(transaction, this);
            hasMountData = true;
        }
    	if(fragments != null && fragments.size() > 0){
            ((NewsFragment)fragments.get(columnSelectIndex)).updateUi();
    	}
    }

    /**
     * 初始化Column栏目项, tab1 tab2 tab3 ......
     */
    private void initTabColumn() {
        // Clearing first keeps repeated calls from adding duplicate tabs.
        mRadioGroup_content.removeAllViews();
        int count = lableItemList.size();

        if(count == 0){
            currentLayout.setVisibility(View.GONE);
        }else{
            currentLayout.setVisibility(View.VISIBLE);
        }
        // The tab strip is screen height / 13 tall and exactly count * mItemWidth wide, centred in
        // its parent. For example, a 1920 px screen with 3 tabs at 270 px gives 810 x 147.
        int height = SpotliveTabBarRootActivity.getScreenHeight()/13;
        int width = mItemWidth * count;
        lable_rlayoutParams = new RelativeLayout.LayoutParams(width, height);
        lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        lable_rlayout.setLayoutParams(lable_rlayoutParams);

        mColumnHorizontalScrollView.setParam((FragmentActivity)context, mScreenWidth, mRadioGroup_content,
                null, null, rl_column);

        int lableTxtSize = DalratorConfSetting.window_title_txtsize -3;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidth, LinearLayout.LayoutParams.FILL_PARENT);

            RelativeLayout ll_item_in = (RelativeLayout) View.inflate(context, ResourceRegistry
                    .getResourceId("R.layout.lable_item_title_layout"), null);
            // Only the first tab's underline starts visible; selectTab and the click handler
            // switch it later.
            if(i == 0){
                ll_item_in.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
            }

            params.leftMargin = 0;
            params.rightMargin = 0;
            TextView tv_item_title= (TextView) ll_item_in.findViewById(ResourceRegistry
                    .getResourceId("R.id.lable_title"));
            tv_item_title.setTextAppearance(context, ResourceRegistry.getResourceId("R.style.top_category_scroll_view_item_text"));
            tv_item_title.setGravity(Gravity.CENTER);
            tv_item_title.setTextSize(lableTxtSize);
            tv_item_title.setSingleLine();
            tv_item_title.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);

            // Each tab's view id equals its index.
            ll_item_in.setId(i);
            tv_item_title.setText(((Item)lableItemList.get(i)).getTitle());
            View v_lable_line =ll_item_in.findViewById(ResourceRegistry
                    .getResourceId("R.id.lable_line"));
            int color_id = ResourceRegistry.getResourceId("R.color.top_category_scroll_text_color_day");
            // These three apps use a different text colour list and a light gray underline.
            if (CurrentApp.currentAppIsWuliushijie() || CurrentApp.currentAppIsShunfengche() ||
                    CurrentApp.currentAppIsYangche()){
                color_id = ResourceRegistry.getResourceId("R.color.wlsj_top_category_scroll_text_color_day");
                v_lable_line.setBackgroundColor(ThemeColors.colorLightGray);
            }
            tv_item_title.setTextColor(getResources().getColorStateList(color_id));
            // Measuring with unspecified size gives the text's natural width, so the 2 px
            // underline below matches the title's width.
            tv_item_title.measure(0, 0);
            RelativeLayout.LayoutParams v_lable_line_lp = new RelativeLayout.LayoutParams(tv_item_title.getMeasuredWidth(),2);
            v_lable_line_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            v_lable_line_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            v_lable_line.setLayoutParams(v_lable_line_lp);

            if (columnSelectIndex == i) {
                ll_item_in.setSelected(true);
            }
            ll_item_in.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The loop's i shadows the outer index. It walks every tab, clearing the
                    // selection and underline on the others, marking the clicked one, and moving
                    // the pager to its index. When the page actually changes, pageListener then
                    // runs selectTab.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View child = mRadioGroup_content.getChildAt(i);
                        if (child != v){
                            child.setSelected(false);
	                        child.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
                        }
                        else {
                            child.setSelected(true);
	                        child.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
	                        mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });



            // Inserted at index i with width mItemWidth, so the child order matches lableItemList
            // and the pager's page order.
            mRadioGroup_content.addView(ll_item_in, i, params);
        }
    }

    /**
     * 初始化fragment和viewPager
     */
    private void initFragment() {
        // Clears and rebuilds one fragment per tab item. Each fragment's arguments carry the
        // item's title, theme, type, id, parent id and layout. A type that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        int count = lableItemList.size();
        fragments.clear();// 先清空

        for (int i = 0; i < count; i++) {
            Item item = (Item)lableItemList.get(i);
            // 传入子栏目id等参数
            final Bundle bundle = new Bundle();
            bundle.putString("text", item.getTitle());
            bundle.putString("fragment_theme", item.getOption1());
            bundle.putInt("fragment_type", Integer.parseInt(item.getType()));
            bundle.putLong("fragment_transactionId", item.getItemId());
            bundle.putLong("fragment_parentId", item.getParentId());
            bundle.putLong("fragment_spotLayout", item.getSpotLayout());
            NewsFragment fragment = new NewsFragment();
            fragment.setArguments(bundle);
            fragment.hideLoginTitleLayout(); // 隐藏loginTitle布局
            fragments.add(fragment);
        }
        // A new adapter is created on each rebuild, using the activity's support FragmentManager,
        // so context must be a FragmentActivity.
        mAdapter = new NewsFragmentPagerAdapter(((FragmentActivity)context).getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(pageListener);
        // Keeps the previous selection when it still exists; otherwise falls back to the first
        // page.
        if (columnSelectIndex >= count) {
            columnSelectIndex = 0;
        }
        mViewPager.setCurrentItem(columnSelectIndex);



    }

    /** * ViewPager切换监听方法 * */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // 页面切换后调用
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }
    };

    /**
     * 选择的Column里面的Tab
     */
    final void selectTab(int columnPosition) {
        columnSelectIndex = columnPosition;
        setTitle(lableItemList.get(columnPosition).getScreentitle());

        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(columnPosition);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        // 判断是否选中

        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == columnPosition) {
                ischeck = true; } else { ischeck = false; }
            checkView.setSelected(ischeck);
            if(ischeck){
	            checkView.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.VISIBLE);
            }else{
	            checkView.findViewById(ResourceRegistry.getResourceId("R.id.lable_line")).setVisibility(View.INVISIBLE);
            }
        }
    }


}
