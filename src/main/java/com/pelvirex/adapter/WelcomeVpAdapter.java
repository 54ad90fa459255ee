/*
 * Serves pager pages from a list of fragments: page i is element i and the page count is the list
 * size.
 */
package com.pelvirex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeVpAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> framList = new ArrayList<Fragment>();
	
	/**
	 * Leaves the default empty list, so the pager shows no pages.
	 */
	public WelcomeVpAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public WelcomeVpAdapter(FragmentManager fm,List<Fragment> framList){
		super(fm);
		// Keeps the caller's list itself, so later changes to it change what the pager serves.
		this.framList = framList;
	}

	@Override
	public Fragment getItem(int arg0) {
		return framList.get(arg0);
	}

	@Override
	public int getCount() {
		return framList.size();
	}

}
