/*
 * Supplies four account pages (order history, most used, recent and profile) to a ViewPager, each
 * created once in the constructor and returned by its fixed position. Count and titles come from a
 * fixed four-entry list loaded by refresh; setCount can change the count to a value from 1 to 10.
 */
package com.gallebex.pharmadeal.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallebex.pharmadeal.fragments.MostUsedFragment;
import com.gallebex.pharmadeal.fragments.OrderHistoryFragment;
import com.gallebex.pharmadeal.fragments.ProfileFragment;
import com.gallebex.pharmadeal.fragments.RecentFragment;

public class UserAdapter extends FragmentPagerAdapter {
	
	public static final int historyPosition = 0;
	public static final int mostUsedPosition = 1;
	public static final int recentPosition = 2;
	public static final int profilePosition = 3;
	
	private String[] titleArray;
	private int length;
	private ViewPager viewPager;
	private int pagePosition = 0;
	
	private OrderHistoryFragment orderHistoryFragment;
	
	private MostUsedFragment mostUsedFragment;
	
	private RecentFragment recentFragment;
	
	private ProfileFragment profileFragment;
		
	public UserAdapter(FragmentManager fm, ViewPager viewPager) {
		super(fm);
		this.viewPager = viewPager;
		Context context = viewPager.getContext();
		// The first three pages get a null listener; the profile page is built without a position
		// or a listener.
		orderHistoryFragment = OrderHistoryFragment.init(context, historyPosition, null);
		mostUsedFragment = MostUsedFragment.init(context, mostUsedPosition, null);
		recentFragment = RecentFragment.init(context, recentPosition, null);
		profileFragment = ProfileFragment.init(context);
		// The most-used position is only stored. The titles are the same for any position, and the
		// pager's current item is not changed here.
		refresh(mostUsedPosition);
	}
	
	private void refresh(int pagePosition) {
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
		case historyPosition:
			fragment = orderHistoryFragment;
			break;
		case mostUsedPosition:
			fragment = mostUsedFragment;
			break;
		case recentPosition:
			fragment = recentFragment;
			break;
		case profilePosition:
			fragment =  profileFragment;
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
		// Wraps by the four titles: with a count of 6, position 5 gives 5 % 4 = 1, "Most Used".
		return titleArray[position % titleArray.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored. A valid count stays until changed again, since
		// refresh runs only from the constructor.
		if (count > 0 && count <= 10) {
			length = count;
			notifyDataSetChanged();
		}
	}

	private String[] getTitles(int pagePosition) {
        return new String[]{"Order History", "Most Used", "Recent", "Profile"};
    }
}
