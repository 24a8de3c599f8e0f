/*
 * Holds a set of price figures as a mutable bean: an int available value, an int discountType, and
 * floats for cost, discount, list price, sale price, tax and VAT percent. The fields are
 * independent, so salePrice is not derived from listPrice, discount or tax. No setter checks
 * ranges or signs.
 */
package com.gallebex.pharmadeal.response.data;

public class Pricing {

	private int available;
	private float costPrice;
	private float discount;
	/**
	 * Stored as a bare int with no meaning attached in this class; code that applies the discount
	 * must decide how each value is read.
	 */
	private int discountType;
	private float listPrice;
	private float salePrice;
	private float tax;
	private float vatPercent;
	
	public Pricing() {
	}

	public Pricing(int available, float costPrice, float discount,
			int discountType, float listPrice, float salePrice, float tax,
			float vatPercent) {
		super();
		this.available = available;
		this.costPrice = costPrice;
		this.discount = discount;
		this.discountType = discountType;
		this.listPrice = listPrice;
		this.salePrice = salePrice;
		this.tax = tax;
		this.vatPercent = vatPercent;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public float getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(float costPrice) {
		this.costPrice = costPrice;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public float getListPrice() {
		return listPrice;
	}

	public void setListPrice(float listPrice) {
		this.listPrice = listPrice;
	}

	public float getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(float salePrice) {
		this.salePrice = salePrice;
	}

	public float getTax() {
		return tax;
	}

	public void setTax(float tax) {
		this.tax = tax;
	}

	public float getVatPercent() {
		return vatPercent;
	}

	public void setVatPercent(float vatPercent) {
		this.vatPercent = vatPercent;
	}

	@Override
	public String toString() {
		// Floats print through Float.toString, so a vatPercent of 5 appears as 5.0 and 12.5f as
		// 12.5.
		return "Pricing [available=" + available + ", costPrice=" + costPrice
				+ ", discount=" + discount + ", discountType=" + discountType
				+ ", listPrice=" + listPrice + ", salePrice=" + salePrice
				+ ", tax=" + tax + ", vatPercent=" + vatPercent + "]";
	}
	
	
	
}
