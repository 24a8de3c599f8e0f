/*
 * Holds one discount tier: a quantity, a percentage and free-text remarks.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * Quantity discount tier: from qty units on, discountPercent off the list price.
 */
public class DrugQtyDisc {

	/**
	 * A String rather than a number, so callers must parse it before comparing it with an int
	 * quantity.
	 */
	private String qty;
	/**
	 * Stored as given; nothing here limits it to the range 0 to 100.
	 */
	private float discountPercent;
	private String remarks;

	public DrugQtyDisc() {
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public float getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(float discountPercent) {
		this.discountPercent = discountPercent;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public String toString() {
		return "DrugQtyDisc [qty=" + qty + ", discountPercent="
				+ discountPercent + ", remarks=" + remarks + "]";
	}

}
