/*
 * Supplies ViewPager pages from a list of fragments. getItemPosition always returns POSITION_NONE,
 * so every notifyDataSetChanged rebuilds all pages. setFragments first removes the old fragments
 * from the FragmentManager and runs that removal at once, so the pager cannot reuse them.
 */
package com.dalrator.sdk.ui.module.jdshop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class JDShopFragmentAdapter extends FragmentPagerAdapter {
	private static final String TAG = "LableFragmentPagerAdapter";
	private List fragments;// 每个Fragment对应一个Page
	private FragmentManager fm;// 由于要删除Fragment所以得传递这个参数

	public JDShopFragmentAdapter(FragmentManager fm) {
		super(fm);// 必须调用
		this.fm = fm;
	}

	public JDShopFragmentAdapter(FragmentManager fm, List fragments) {
		super(fm);// 必须调用
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		// The fragment list must be set before the pager asks for a count.
		return this.fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as gone, so notifyDataSetChanged recreates pages instead of keeping the
		// old fragments.
		return POSITION_NONE;
	}

	/**
	 * 切换 栏目
	 */
	public void setFragments(ArrayList fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			// The cast assumes every entry is a JDShopFragment.
			for (JDShopFragment lf : (List<JDShopFragment>) this.fragments) {
				ft.remove(lf);
			}
			ft.commit();
			// Running the removal now, before notifyDataSetChanged, stops FragmentPagerAdapter
			// from finding the old fragments by tag and showing them again.
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		this.notifyDataSetChanged();
	}

	/**
	 * 测试 destroyItem
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d(TAG, "destroyItem");
		super.destroyItem(container, position, object);
	}

	/**
	 * 测试instantiateItem
	 */
	public Object instantiateItem(ViewGroup container, int position) {

		return super.instantiateItem(container, position);
	}
}
