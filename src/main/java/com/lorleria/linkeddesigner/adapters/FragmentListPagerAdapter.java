/*
 * Serves a given list of fragments as pager pages, counting and indexing straight from that list.
 */
package com.lorleria.linkeddesigner.adapters;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments = null;

	public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {

		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}

	@Override
	public int getCount() {

		return fragments.size();
	}

	/**
	 * Reporting that no page keeps its place makes the pager drop and rebuild its pages after
	 * notifyDataSetChanged, so changes to the fragments list show up.
	 */
	@Override
	public int getItemPosition(Object object) {

		// POSITION_NONE: pages are always recreated on data change
		return -2;
	}
}
