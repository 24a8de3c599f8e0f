/*
 * Pages through child views by visibility: only the child whose index equals currentScreen is
 * VISIBLE, and all others are GONE, with no scrolling or animation. onViewAdded applies this rule
 * to each new child, and snapToScreen applies it again to every child. The optional dots row sits
 * outside the pager, as a sibling in the parent. updatePagerControl rebuilds it whenever the
 * screen or the child count changes. addPagerControl needs the pager already attached to a
 * ViewGroup parent; until it is called, dot updates do nothing.
 */
package com.gallebex.custom.adpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallebex.pharmadeal.utils.Utils;

/**
 * Shows its child views one screen at a time. addPagerControl() puts a row of dots right after
 * the pager in its parent, one dot per screen, with the current screen's dot highlighted.
 */
public class ADPager extends FrameLayout {

	private static final int DOT_COLOR = Color.LTGRAY;
	private static final int DOT_COLOR_CURRENT = Color.DKGRAY;

	private int currentScreen = 0;
	private LinearLayout pagerControl;

	public ADPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A child added at index 0 while currentScreen is 0 is shown; any later child is hidden.
		child.setVisibility(indexOfChild(child) == currentScreen ? View.VISIBLE : View.GONE);
		updatePagerControl();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** Shows the given screen. Past the last screen it wraps to 0; below 0 it shows screen 0. */
	public void snapToScreen(int whichScreen) {
		// Example: with 3 children, both 3 and -1 become 0; with no children every value becomes
		// 0.
		if (whichScreen < 0 || whichScreen >= getChildCount()) {
			whichScreen = 0;
		}
		currentScreen = whichScreen;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == currentScreen ? View.VISIBLE : View.GONE);
		}
		updatePagerControl();
	}

	/** Adds the dots row to the parent, just below the pager when the parent is a vertical LinearLayout. */
	public void addPagerControl() {
		ViewGroup parent = (ViewGroup) getParent();
		pagerControl = new LinearLayout(getContext());
		pagerControl.setOrientation(LinearLayout.HORIZONTAL);
		pagerControl.setGravity(Gravity.CENTER);
		// Index + 1 puts the dots directly after the pager among the parent's children.
		parent.addView(pagerControl, parent.indexOfChild(this) + 1, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		updatePagerControl();
	}

	private void updatePagerControl() {
		// There is nothing to update until addPagerControl() has created the row.
		if (pagerControl == null) {
			return;
		}
		int size = Utils.convertDpToPixel(7, getContext()).intValue();
		int margin = Utils.convertDpToPixel(3, getContext()).intValue();
		// All dots are rebuilt on each call, so their count follows the children: 4 children give
		// 4 dots of 7 dp with 3 dp margins.
		pagerControl.removeAllViews();
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == currentScreen ? DOT_COLOR_CURRENT : DOT_COLOR);
			View dotView = new View(getContext());
			dotView.setBackground(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			pagerControl.addView(dotView, lp);
		}
	}
}
