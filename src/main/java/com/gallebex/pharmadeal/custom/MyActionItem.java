/*
 * Holds the settings for one add-to-cart control: a starting quantity, minimum, maximum and step
 * values, a title, an icon, and click listeners for adding and for removing an item. Every member
 * is a plain getter/setter pair with no checks. Nothing here keeps min at or below max, or the
 * starting number inside that range, so whoever reads the item must apply those rules.
 */
package com.gallebex.pharmadeal.custom;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MyActionItem {
	/**
	 * Kept as a String while min, max and the step are ints, so it must be parsed before it is
	 * compared with them.
	 */
	private String startingNumber;
	private int min;
	private int max;
	private int incrementValue;
	private String addtocartTitle;
	private Drawable icon;
	private View.OnClickListener addToCartListener;
	private View.OnClickListener removeItemInCartListener;
	
	public String getStartingNumber() {
		return startingNumber;
	}
	public void setStartingNumber(String startingNumber) {
		this.startingNumber = startingNumber;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getIncrementValue() {
		return incrementValue;
	}
	public void setIncrementValue(int incrementValue) {
		this.incrementValue = incrementValue;
	}
	public String getAddtocartTitle() {
		return addtocartTitle;
	}
	public void setAddtocartTitle(String addtocartTitle) {
		this.addtocartTitle = addtocartTitle;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public View.OnClickListener getAddToCartListener() {
		return addToCartListener;
	}
	public void setAddToCartListener(View.OnClickListener addToCartListener) {
		this.addToCartListener = addToCartListener;
	}
	public View.OnClickListener getRemoveItemInCartListener() {
		return removeItemInCartListener;
	}
	public void setRemoveItemInCartListener(
			View.OnClickListener removeItemInCartListener) {
		this.removeItemInCartListener = removeItemInCartListener;
	}
}
