/*
 * Serves the fragments from the given list by position, with the count taken from the list's size.
 * Every element must be a Fragment, because getItem casts it.
 */
package com.dalrator.sdk.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of the user centre's tabs: one fragment per page. */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
