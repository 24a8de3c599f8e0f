/*
 * User tab activity hosted by Pharmadeal, showing four fragments through UserAdapter in a
 * ViewPager. A page that comes into view, by swipe, by a goTo method or when the tab resumes, is
 * refreshed if its fragment implements OnRefreshListener. goToCart hands off to Pharmadeal because
 * the cart page belongs to another tab.
 */
package com.gallebex.pharmadeal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.common.UserAdapter;

/**
 * "User" tab of Pharmadeal: pager of Order History, Most Used, Recent and Profile.
 */
public class User extends FragmentActivity {

	private ViewPager viewPager;
	private UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter is assigned before the listener is attached, since the listener reads it on
		// each page change.
		adapter = new UserAdapter(getSupportFragmentManager(), viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	// Refreshes the page that comes into view
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Pages whose fragment doesn't implement OnRefreshListener are left as they are.
			Fragment fragment = adapter.getItem(position);
			if (fragment instanceof OnRefreshListener) {
				((OnRefreshListener) fragment).OnRefresh();
			}
		}
	};

	// Refreshes the page in view when the tab is shown again; on the first showing the pager
	// has no pages yet and builds them itself.
	@Override
	protected void onResume() {
		super.onResume();
		// The count is 0 before the pager's first layout, when there is no page yet to refresh.
		if (viewPager.getChildCount() > 0) {
			pageChangeListener.onPageSelected(viewPager.getCurrentItem());
		}
	}

	// BACK is left to Pharmadeal's onKeyDown/onKeyUp, which step back through the tabs and pages
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return event.getKeyCode() != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
	}

	public void goToOrderHistory() {
		viewPager.setCurrentItem(UserAdapter.historyPosition);
	}

	public void goToMostUsed() {
		viewPager.setCurrentItem(UserAdapter.mostUsedPosition);
	}

	public void goToRecent() {
		viewPager.setCurrentItem(UserAdapter.recentPosition);
	}

	public void goToProfile() {
		viewPager.setCurrentItem(UserAdapter.profilePosition);
	}

	// The cart lives in the "Drug Search" tab, so Pharmadeal switches to it.
	public void goToCart() {
		((Pharmadeal) getParent()).goToCart();
	}
}
