package com.weldanor.LaoXin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldanor.LaoXin.fragments.NewsHeaderFragment;

import java.util.List;

/**
 * Pages of the main screen: the news feed first, then one page per category.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private List<NewsHeaderFragment> fragments;

	public PagerAdapter(FragmentManager fm, List<NewsHeaderFragment> fragments) {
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
}
