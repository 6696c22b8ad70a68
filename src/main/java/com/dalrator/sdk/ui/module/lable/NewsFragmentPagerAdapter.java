package com.dalrator.sdk.ui.module.lable;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the label screen (tabs in the title bar): one {@link NewsFragment} per child level.
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}
}
