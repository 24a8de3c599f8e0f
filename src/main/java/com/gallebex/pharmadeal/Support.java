/*
 * Support tab activity hosted by Pharmadeal: a ViewPager filled by SupportAdapter with five
 * fragments, plus goTo methods that jump to pages by the adapter's position constants. Unlike the
 * other tabs it attaches no page change listener, so pages are not refreshed when they come into
 * view.
 */
package com.gallebex.pharmadeal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.gallebex.pharmadeal.common.SupportAdapter;

/**
 * "Support" tab of Pharmadeal: pager of About, Contact Us, Help, Settings and FAQs.
 */
public class Support extends FragmentActivity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as the other tabs, which provides view_pager.
		setContentView(R.layout.activity_home_screen);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new SupportAdapter(getSupportFragmentManager(), viewPager));
	}

	// BACK is left to Pharmadeal's onKeyDown/onKeyUp, which step back through the tabs and pages
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false for BACK leaves the key unhandled here.
		return event.getKeyCode() != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
	}

	public void goToAbout() {
		viewPager.setCurrentItem(SupportAdapter.aboutPosition);
	}

	public void goToContactUs() {
		viewPager.setCurrentItem(SupportAdapter.contactUsPosition);
	}

	public void goToHelp() {
		viewPager.setCurrentItem(SupportAdapter.helpPosition);
	}

	public void goToSettings() {
		viewPager.setCurrentItem(SupportAdapter.settingsPosition);
	}

	public void goToFAQs() {
		viewPager.setCurrentItem(SupportAdapter.faqsPosition);
	}
}
