/*
 * Builds a PopupWindow from my_quickaction_popup and places it against an anchor view.
 * addActionItem inflates one row per item into the tracks container, taking its numbers, title and
 * click listeners from the MyActionItem. show() measures the filled popup and chooses above or
 * below from the anchor's screen position. It then clamps the popup to the screen, points the
 * visible arrow at the anchor's centre and picks the matching animation. Items should be added
 * before show(), since the size is measured there.
 */
package com.gallebex.pharmadeal.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallebex.pharmadeal.R;

/**
 * A popup next to an anchor view holding one row per action item: a quantity picker with an
 * add-to-cart and a remove button. It opens below the anchor, or above it when there is more
 * room there, with an arrow pointing at the anchor.
 */
public class MyQuickAction {

	private static final int ANIM_GROW_FROM_LEFT = 1;
	private static final int ANIM_GROW_FROM_RIGHT = 2;
	private static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;

	private final View anchor;
	private final Context context;
	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final View root;
	private final ViewGroup tracks;
	private int animStyle = ANIM_REFLECT;

	public MyQuickAction(View anchor) {
		this.anchor = anchor;
		context = anchor.getContext();
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.my_quickaction_popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);

		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside the popup to dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable, so the popup takes key input while open; with outside touches allowed, a
		// touch outside dismisses it.
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * Adds a row for the item: its NumberPicker seeded from the item, and its add-to-cart and
	 * remove buttons wired to the item's listeners. The add button and the picker are siblings,
	 * so the listener finds the picker through the button's parent.
	 */
	public void addActionItem(MyActionItem item) {
		// attachToRoot false gives the row tracks' layout params without adding it yet; it is
		// added at the end.
		View row = inflater.inflate(R.layout.number_picker_pref, tracks, false);

		NumberPicker picker = (NumberPicker) row.findViewById(R.id.pref_num_picker);
		picker.setMin(item.getMin());
		picker.setMax(item.getMax());
		picker.setIncrement(item.getIncrementValue());
		// Integer.parseInt throws NumberFormatException when the starting number is not a decimal
		// integer.
		picker.setNumber(Integer.parseInt(item.getStartingNumber()));

		TextView addToCart = (TextView) row.findViewById(R.id.pref_addtocart);
		addToCart.setText(item.getAddtocartTitle());
		// Listeners come from the item as they are; nothing here dismisses the popup.
		addToCart.setOnClickListener(item.getAddToCartListener());

		View remove = row.findViewById(R.id.pref_remove);
		remove.setOnClickListener(item.getRemoveItemInCartListener());

		tracks.addView(row);
	}

	/** 1 grow from left, 2 grow from right, 3 grow from center, 4 reflect. */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Open above the anchor when there is more room above it than below.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
		View arrow = root.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		View hiddenArrow = root.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down);
		arrow.setVisibility(View.VISIBLE);
		hiddenArrow.setVisibility(View.GONE);

		// AT_MOST with the screen size lets the content choose its own size, which x, y and the
		// arrow margin need.
		root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		// Centres the popup on the anchor, then clamps it into the screen: anchor centre 1000,
		// width 400 and screen 1080 give min(800, 680) = 680.
		int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		// Below the anchor, y is its bottom edge; above it, y is the top edge minus the popup
		// height, never less than 0.
		int y = onTop ? Math.max(0, anchorRect.top - rootHeight) : anchorRect.bottom;

		// Point the arrow at the anchor's center.
		ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		int arrowWidth = arrow.getMeasuredWidth();
		// Continuing the example with a 40 px arrow: 1000 - 680 - 20 = 300, which is within
		// 0..360, so the arrow sits 300 px from the popup's left.
		arrowParams.leftMargin = Math.max(0,
				Math.min(anchorRect.centerX() - x - arrowWidth / 2, rootWidth - arrowWidth));
		arrow.setLayoutParams(arrowParams);

		window.setAnimationStyle(getAnimationStyle(onTop));
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}

	private int getAnimationStyle(boolean onTop) {
		// Unknown styles fall back to reflect.
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
		case ANIM_GROW_FROM_RIGHT:
			return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
		case ANIM_GROW_FROM_CENTER:
			return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		case ANIM_REFLECT:
		default:
			return onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect;
		}
	}
}
