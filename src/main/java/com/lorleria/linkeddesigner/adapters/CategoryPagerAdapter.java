/*
 * Serves a fixed list of fragments as pager pages, with each page title taken from a parallel list
 * of categories at the same index.
 */
package com.lorleria.linkeddesigner.adapters;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorleria.linkeddesigner.model.CategoryModel;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments = null;
	private ArrayList<CategoryModel> categories = null;

	public CategoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<CategoryModel> categories) {

		super(fm);
		
		this.fragments = fragments;
		this.categories = categories;
	}

	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}

	@Override
	public int getCount() {

		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// The title uses the same index as the fragment, so categories must have at least as many
		// entries as fragments or this throws.
		return categories.get(position).getName();
	}
}
