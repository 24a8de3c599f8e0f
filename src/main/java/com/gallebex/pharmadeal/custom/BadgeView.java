/*
 * A rounded red TextView used as a count badge. The constructor styles the badge and hides it. It
 * then moves the target into a new FrameLayout that takes the target's index and LayoutParams in
 * the original parent; the target fills the frame and the badge is added on top. Position, margins
 * and colour can be changed afterwards: each setter rebuilds the layout params or the background,
 * and show() makes the badge visible.
 */
package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallebex.pharmadeal.utils.Utils;

/**
 * A small count label drawn over a target view. The target is wrapped in a FrameLayout that
 * takes its place (and its LayoutParams) in the parent; the badge sits in a corner of it.
 */
public class BadgeView extends TextView {

	private static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	private int badgeColor = Color.RED;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = Utils.convertDpToPixel(5, getContext()).intValue();
		setPadding(padding, 0, padding, 0);
		// The 5 dp padding also serves as the default margin on both axes.
		badgeMarginH = padding;
		badgeMarginV = badgeMarginH;
		setBackground(createBackground());
		// Hidden until show() is called.
		setVisibility(View.GONE);
		// applyTo must run first: the badge is added to the frame with default params, which
		// applyLayoutParams then replaces with the corner gravity.
		applyTo(target);
		applyLayoutParams();
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		// A target with no ViewGroup parent is left as it is, and the badge is not attached
		// anywhere.
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// Params and index are read before removeView, since the target loses its place once
			// removed.
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			int index = group.indexOfChild(target);
			FrameLayout container = new FrameLayout(getContext());
			group.removeView(target);
			// The frame takes the target's slot, so the parent lays it out as it did the target.
			group.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(this);
			group.invalidate();
		}
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayoutParams();
	}

	/** Horizontal and vertical distance, in pixels, from the badge's corner of the target. */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
		applyLayoutParams();
	}

	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
		setBackground(createBackground());
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Values other than 1, 3 and 4 fall to the top-right corner.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			// Example: with the 5 dp default, the badge sits 5 dp below the top edge and 5 dp in
			// from the right edge.
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	private GradientDrawable createBackground() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(Utils.convertDpToPixel(8, getContext()).intValue());
		drawable.setColor(badgeColor);
		return drawable;
	}
}
