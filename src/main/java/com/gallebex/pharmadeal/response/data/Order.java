/*
 * Carries one order as a mutable bean. It holds integer ids for the order, device, customer and
 * status, float totals for amount and discount, a CustAddress, and lists of Reminder, CustOrder,
 * CustPrescription and OrderProcessHistory entries. Constructors and setters store each argument
 * unchanged, and getters return the stored reference, so the lists stay shared with whoever
 * supplied them. Unlike NewOrder it has no promo code and uses the non-New element types, while
 * the history list type is the same in both classes.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.List;

public class Order {

	private int orderId;
	private int deviceId;
	private int customerId;
	private int orderStatusId;
	private float totalAmount;
	/**
	 * Kept independent of totalAmount and of the list contents; nothing here checks that the
	 * discount is no larger than the amount.
	 */
	private float totalDiscount;
	private CustAddress custAddress;
	private List<Reminder> reminders;
	private List<CustOrder> cOrders;
	private List<CustPrescription> cPrescriptions;
	private List<OrderProcessHistory> orderProcessHistories;
	
	/**
	 * Leaves every int at 0, both floats at 0.0, and every object and list field null. Callers
	 * iterating getcOrders() must therefore handle null.
	 */
	public Order() {
	}

	public Order(int orderId, int deviceId, int customerId, int orderStatusId,
			float totalAmount, float totalDiscount, CustAddress custAddress,
			List<Reminder> reminders, List<CustOrder> cOrders,
			List<CustPrescription> cPrescriptions,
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

	public List<Reminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<Reminder> reminders) {
		this.reminders = reminders;
	}

	public List<CustOrder> getcOrders() {
		return cOrders;
	}

	public void setcOrders(List<CustOrder> cOrders) {
		this.cOrders = cOrders;
	}

	public List<CustPrescription> getcPrescriptions() {
		return cPrescriptions;
	}

	public void setcPrescriptions(List<CustPrescription> cPrescriptions) {
		this.cPrescriptions = cPrescriptions;
	}

	public List<OrderProcessHistory> getOrderProcessHistories() {
		return orderProcessHistories;
	}

	public void setOrderProcessHistories(
			List<OrderProcessHistory> orderProcessHistories) {
		this.orderProcessHistories = orderProcessHistories;
	}

	@Override
	public String toString() {
		// The output grows with every nested list element, since each Reminder, CustOrder,
		// CustPrescription and history entry adds its own toString text.
		return "Order [orderId=" + orderId + ", deviceId=" + deviceId
				+ ", customerId=" + customerId + ", orderStatusId="
				+ orderStatusId + ", totalAmount=" + totalAmount
				+ ", totalDiscount=" + totalDiscount + ", custAddress="
				+ custAddress + ", reminders=" + reminders + ", cOrders="
				+ cOrders + ", cPrescriptions=" + cPrescriptions
				+ ", orderProcessHistories=" + orderProcessHistories + "]";
	}
	
	
	
	
}
