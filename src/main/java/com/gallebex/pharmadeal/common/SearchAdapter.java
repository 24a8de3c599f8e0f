/*
 * Supplies four pages (home, search, prescription and cart) to a ViewPager and drives a
 * step-by-step flow between them. Each page is built once in the constructor and returned by its
 * fixed position. The home, search and prescription pages are handed this adapter as their
 * GoNextListener. goNext reloads the adapter and scrolls the pager to the following page; on the
 * step into the cart it also asks the cart page to show its drugs. The page count and titles come
 * from a fixed title list that refresh reloads.
 */
package com.gallebex.pharmadeal.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallebex.pharmadeal.fragments.CartFragment;
import com.gallebex.pharmadeal.fragments.HomeFragment;
import com.gallebex.pharmadeal.fragments.PrescriptionFragment;
import com.gallebex.pharmadeal.fragments.SearchFragment;

public class SearchAdapter extends FragmentPagerAdapter implements GoNextListener {
	
	public static final int homePosition = 0;
	public static final int searchPosition = 1;
	public static final int prescPosition = 2;
	public static final int cartPosition = 3;
	
	private String[] titleArray;
	private int length;
	private ViewPager viewPager;
	/**
	 * Records the page last passed to refresh; the titles do not depend on it.
	 */
	private int pagePosition = 0;
	
	// Home Fragments
	private HomeFragment homeFragment;
	
	private SearchFragment searchFragment;
	
	private PrescriptionFragment prescriptionFragment;
	
	// Cart Fragments
	private CartFragment cartFragment;
		
	public SearchAdapter(FragmentManager fm, ViewPager viewPager) {
		super(fm);
		this.viewPager = viewPager;
		Context context = viewPager.getContext();
		homeFragment = HomeFragment.init(context, fm.beginTransaction(), homePosition, this);
		searchFragment = SearchFragment.init(context, searchPosition, this);
		prescriptionFragment = PrescriptionFragment.init(context, prescPosition, this);
        cartFragment = CartFragment.init(context);

		refresh(homePosition);
	}
	
	public void refresh(int pagePosition) {
		// The count is reset to the title count, 4, which undoes any earlier setCount.
		this.pagePosition = pagePosition;
		titleArray = getTitles(this.pagePosition);
		length = titleArray.length;
		notifyDataSetChanged();
		viewPager.invalidate();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions outside 0 to 3 return null.
		switch (position) {
		case homePosition:
			fragment = homeFragment;
			break;
		case searchPosition:
			fragment = searchFragment;
			break;
		case prescPosition:
			fragment = prescriptionFragment;
			break;
		case cartPosition:
			fragment =  cartFragment;
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index in range when setCount raises the count above 4: position 5
		// gives 5 % 4 = 1, "Search".
		return titleArray[position % titleArray.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored.
		if (count > 0 && count <= 10) {
			length = count;
			notifyDataSetChanged();
		}
	}
	
	private String[] getTitles(int pagePosition) {
	        return new String[]{"Home", "Search", "Prescription", "Cart"};
	}

	@Override
	public void goNext(int currentPos) {
		// Moves from the current page to the next one
		switch(currentPos){
		// Each case reloads the adapter, then animates to the next page; from the cart or any
		// other position nothing happens.
		case homePosition:
			refresh(searchPosition);
			viewPager.setCurrentItem(searchPosition, true);
			break;
			
		case searchPosition:
			refresh(prescPosition);
			viewPager.setCurrentItem(prescPosition, true);
			break;
			
		case prescPosition:
			refresh(cartPosition);
			cartFragment.showDrugs();
			viewPager.setCurrentItem(cartPosition, true);
			break;
			
		}
	}
}
