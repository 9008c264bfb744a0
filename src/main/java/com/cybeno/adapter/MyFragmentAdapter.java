/*
 * Hands a pager the fragments of the caller's list by position. FragmentPagerAdapter calls getItem
 * only for a position it hasn't already attached a fragment for, so the list order must be final
 * before paging starts.
 */
package com.cybeno.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cybeno.fragment.BaseFragment;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> mFragments;

	public MyFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
