/*
 * Supplies the three pages of the main screen's pager and their titles. getItem makes a new
 * fragment for each position, and getPageTitle turns the matching string id into text through the
 * stored context.
 */
package com.prinovik.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's pages: Send SMS, Phonebook and Templates.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private static final int[] TITLES = { R.string.Fragment1, R.string.Fragment2, R.string.Fragment3 };
	private Context context;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Must be called before the pager asks for titles, because getPageTitle reads this context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FragmentTab1();
		case 1:
			return new FragmentTab2();
		// Any position from 2 up gets the third page; getCount keeps the pager's positions between
		// 0 and 2.
		default:
			return new FragmentTab3();
		}
	}

	@Override
	public int getCount() {
		// The title array sets the page count, so a page added to getItem also needs a title in
		// TITLES.
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(TITLES[position]);
	}
}
