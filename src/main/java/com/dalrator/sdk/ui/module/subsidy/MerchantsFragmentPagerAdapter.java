/*
 * Serves a fixed list of fragments to a view pager in list order; the page count is the list's
 * size.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the merchants screen: one {@link MerchantsFragment} per merchant category.
 */
public class MerchantsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List fragments;

	public MerchantsFragmentPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each element is cast to Fragment, so the list must hold only fragments.
		return (Fragment) fragments.get(position);
	}
}
