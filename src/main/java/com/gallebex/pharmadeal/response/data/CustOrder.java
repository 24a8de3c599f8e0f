/*
 * Holds one ordered line of an Order: a nested DrugDetail object plus quantity, money and location
 * values. CartDrug keeps drugId and drugName as plain fields, while this class holds a DrugDetail
 * object in their place. All values are set through setters.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * One ordered drug of an Order; same as NewCustOrder but typed on DrugDetail.
 */
public class CustOrder {

	/**
	 * Null until set; toString then prints "drugDetail=null".
	 */
	private DrugDetail drugDetail;
	private int substituteOf;
	/**
	 * qty, tax, amount and discount are independent fields; nothing here computes one from
	 * another.
	 */
	private int qty;
	/**
	 * Money values are float, so decimals are held approximately.
	 */
	private float tax;
	private float amount;
	private float discount;
	/**
	 * Doubles that stay 0.0 until set.
	 */
	private double latitude;
	private double longitude;

	public CustOrder() {
	}

	public DrugDetail getDrugDetail() {
		return drugDetail;
	}

	public void setDrugDetail(DrugDetail drugDetail) {
		this.drugDetail = drugDetail;
	}

	public int getSubstituteOf() {
		return substituteOf;
	}

	public void setSubstituteOf(int substituteOf) {
		this.substituteOf = substituteOf;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public float getTax() {
		return tax;
	}

	public void setTax(float tax) {
		this.tax = tax;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Nests DrugDetail's toString for the drug part.
	 */
	@Override
	public String toString() {
		return "CustOrder [drugDetail=" + drugDetail + ", substituteOf="
				+ substituteOf + ", qty=" + qty + ", tax=" + tax + ", amount="
				+ amount + ", discount=" + discount + ", latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}

}
