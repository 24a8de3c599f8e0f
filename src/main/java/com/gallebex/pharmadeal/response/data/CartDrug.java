/*
 * Flat holder for one cart line, with a getter and setter per field and no logic between them. It
 * carries ids, the drug name, quantity, money values and a location, each as a primitive or a
 * String. Every numeric field is 0 and drugName is null until its setter runs.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * One cart line sent to the server when a drug is added to or removed from the cart.
 */
public class CartDrug {

	/**
	 * The four ids are int and stay 0 until set, so a 0 cannot be told apart from an id that was
	 * never filled.
	 */
	private int orderId;
	private int deviceId;
	private int customerId;
	private int drugId;
	private String drugName;
	/**
	 * An int that stays 0 unless setSubstituteOf is called.
	 */
	private int substituteOf;
	/**
	 * Whole units; nothing here rejects zero or negative values.
	 */
	private int qty;
	/**
	 * tax, amount and discount are float, unlike the BigDecimal fields of Promotions, so decimal
	 * values such as 0.1 are held approximately.
	 */
	private float tax;
	/**
	 * Stored as given; nothing here derives amount from qty, tax or discount.
	 */
	private float amount;
	private float discount;
	/**
	 * Latitude and longitude are doubles that stay 0.0 until set.
	 */
	private double latitude;
	private double longitude;

	public CartDrug() {
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getDrugId() {
		return drugId;
	}

	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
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
	 * Lists every field in declaration order.
	 */
	@Override
	public String toString() {
		return "CartDrug [orderId=" + orderId + ", deviceId=" + deviceId
				+ ", customerId=" + customerId + ", drugId=" + drugId
				+ ", drugName=" + drugName + ", substituteOf=" + substituteOf
				+ ", qty=" + qty + ", tax=" + tax + ", amount=" + amount
				+ ", discount=" + discount + ", latitude=" + latitude
				+ ", longitude=" + longitude + "]";
	}

}
