/*
 * Supplies five support pages (about, contact us, help, settings and FAQs) to a ViewPager, each
 * built once in the constructor and returned by its fixed position. Titles and page count come
 * from a fixed five-entry list. refresh loads that list and notifies the pager; setCount can
 * override the count with a value from 1 to 10.
 */
package com.gallebex.pharmadeal.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallebex.pharmadeal.fragments.AboutFragment;
import com.gallebex.pharmadeal.fragments.ContactUsFragment;
import com.gallebex.pharmadeal.fragments.FAQsFragment;
import com.gallebex.pharmadeal.fragments.HelpFragment;
import com.gallebex.pharmadeal.fragments.SettingsFragment;

public class SupportAdapter extends FragmentPagerAdapter {
	
	public static final int aboutPosition = 0;
	public static final int contactUsPosition = 1;
	public static final int helpPosition = 2;
	public static final int settingsPosition = 3;
    public static final int faqsPosition = 4;
	
	private String[] titleArray;
	private int length;
	private ViewPager viewPager;
	private int pagePosition = 0;
	
	private AboutFragment aboutFragment;
	
	private ContactUsFragment contactUsFragment;
	
	private HelpFragment helpFragment;
	
	private SettingsFragment settingsFragment;

    private FAQsFragment faqsFragment;
		
	public SupportAdapter(FragmentManager fm, ViewPager viewPager) {
		super(fm);
		this.viewPager = viewPager;
		Context context = viewPager.getContext();
		// Four pages are passed null where the search pages receive a GoNextListener; the FAQs
		// page gets neither a position nor a listener.
		aboutFragment = AboutFragment.init(context, aboutPosition, null);
		contactUsFragment = ContactUsFragment.init(context, contactUsPosition, null);
		helpFragment = HelpFragment.init(context, helpPosition, null);
        settingsFragment = SettingsFragment.init(context, settingsPosition, null);
		faqsFragment = FAQsFragment.init(context);
		refresh(aboutPosition);
	}
	
	/**
	 * Private and called only from the constructor, so the count stays at the title count of 5
	 * unless setCount changes it.
	 */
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
		// Positions outside 0 to 4 return null.
		switch (position) {
		case aboutPosition:
			fragment = aboutFragment;
			break;
		case contactUsPosition:
			fragment = contactUsFragment;
			break;
		case helpPosition:
			fragment = helpFragment;
			break;
		case settingsPosition:
			fragment =  settingsFragment;
			break;
        case faqsPosition:
            fragment =  faqsFragment;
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
		// Wraps by the five titles: with a count of 7, position 6 gives 6 % 5 = 1, "Contact Us".
		return titleArray[position % titleArray.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored; a count above 5 adds positions for which getItem
		// returns null.
		if (count > 0 && count <= 10) {
			length = count;
			notifyDataSetChanged();
		}
	}

	private String[] getTitles(int pagePosition) {
        return new String[]{"About", "Contact Us", "Help", "Settings", "FAQs"};
    }
}
