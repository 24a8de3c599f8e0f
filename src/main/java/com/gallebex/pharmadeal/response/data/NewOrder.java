/*
 * Carries one order as a mutable bean. It holds integer ids for the order, device, customer and
 * status, float totals for amount and discount, a CustAddress, lists of NewReminder, NewCustOrder,
 * NewCustPrescription and OrderProcessHistory entries, and a promo code string. It matches Order
 * except that three of the lists use the New element types and promoCode is added. Values are
 * stored exactly as passed; nothing derives the totals from the lists or checks that the ids agree
 * with the nested entries.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.List;

public class NewOrder {

	private int orderId;
	private int deviceId;
	private int customerId;
	private int orderStatusId;
	/**
	 * A float holds about seven significant decimal digits, so a value such as 0.1f is stored as
	 * the nearest binary fraction. Totals are kept as given and never recomputed from cOrders.
	 */
	private float totalAmount;
	private float totalDiscount;
	private CustAddress custAddress;
	private List<NewReminder> reminders;
	/**
	 * The field name starts with a lower-case c, so its accessors are getcOrders and setcOrders;
	 * the same holds for cPrescriptions.
	 */
	private List<NewCustOrder> cOrders;
	private List<NewCustPrescription> cPrescriptions;
	private List<OrderProcessHistory> orderProcessHistories;
	private String promoCode;
	
	public NewOrder() {
	}

	
	/**
	 * Leaves promoCode null; otherwise it sets the same fields as the twelve-argument constructor
	 * below.
	 */
	public NewOrder(int orderId, int deviceId, int customerId,
			int orderStatusId, float totalAmount, float totalDiscount,
			CustAddress custAddress, List<NewReminder> reminders,
			List<NewCustOrder> cOrders,
			List<NewCustPrescription> cPrescriptions,
			List<OrderProcessHistory> orderProcessHistories) {
		super();
		this.orderId = orderId;
		this.deviceId = deviceId;
		this.customerId = customerId;
		this.orderStatusId = orderStatusId;
		this.totalAmount = totalAmount;
		this.totalDiscount = totalDiscount;
		this.custAddress = custAddress;
		this.reminders = reminders;
		this.cOrders = cOrders;
		this.cPrescriptions = cPrescriptions;
		this.orderProcessHistories = orderProcessHistories;
	}

	
	/**
	 * Every list argument is stored by reference rather than copied, so later changes to the
	 * caller's lists show through the getters.
	 */
	public NewOrder(int orderId, int deviceId, int customerId,
			int orderStatusId, float totalAmount, float totalDiscount,
			CustAddress custAddress, List<NewReminder> reminders,
			List<NewCustOrder> cOrders,
			List<NewCustPrescription> cPrescriptions,
			List<OrderProcessHistory> orderProcessHistories, String promoCode) {
		super();
		this.orderId = orderId;
		this.deviceId = deviceId;
		this.customerId = customerId;
		this.orderStatusId = orderStatusId;
		this.totalAmount = totalAmount;
		this.totalDiscount = totalDiscount;
		this.custAddress = custAddress;
		this.reminders = reminders;
		this.cOrders = cOrders;
		this.cPrescriptions = cPrescriptions;
		this.orderProcessHistories = orderProcessHistories;
		this.promoCode = promoCode;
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

	public int getOrderStatusId() {
		return orderStatusId;
	}

	public void setOrderStatusId(int orderStatusId) {
		this.orderStatusId = orderStatusId;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public float getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(float totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public CustAddress getCustAddress() {
		return custAddress;
	}

	public void setCustAddress(CustAddress custAddress) {
		this.custAddress = custAddress;
	}

	public List<NewReminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<NewReminder> reminders) {
		this.reminders = reminders;
	}

	public List<NewCustOrder> getcOrders() {
		return cOrders;
	}

	public void setcOrders(List<NewCustOrder> cOrders) {
		this.cOrders = cOrders;
	}

	public List<NewCustPrescription> getcPrescriptions() {
		return cPrescriptions;
	}

	public void setcPrescriptions(List<NewCustPrescription> cPrescriptions) {
		this.cPrescriptions = cPrescriptions;
	}

	public List<OrderProcessHistory> getOrderProcessHistories() {
		return orderProcessHistories;
	}

	public void setOrderProcessHistories(
			List<OrderProcessHistory> orderProcessHistories) {
		this.orderProcessHistories = orderProcessHistories;
	}
	
	public String getPromoCode() {
		return promoCode;
	}

	/**
	 * No format is checked, and both null and the empty string are accepted.
	 */
	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	
	@Override
	public String toString() {
		// Nested addresses and list elements render through their own toString, and unset fields
		// print as null. Floats use Float.toString, so a totalAmount of 25 prints as 25.0.
		return "NewOrder [orderId=" + orderId + ", deviceId=" + deviceId
				+ ", customerId=" + customerId + ", orderStatusId="
				+ orderStatusId + ", totalAmount=" + totalAmount
				+ ", totalDiscount=" + totalDiscount + ", custAddress="
				+ custAddress + ", reminders=" + reminders + ", cOrders="
				+ cOrders + ", cPrescriptions=" + cPrescriptions
				+ ", orderProcessHistories=" + orderProcessHistories
				+ ", promoCode=" + promoCode + "]";
	}
	
}
