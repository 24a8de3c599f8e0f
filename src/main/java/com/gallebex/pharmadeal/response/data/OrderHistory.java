/*
 * Summarizes one past order with its ids, two float totals and a nested OrderProcessHistory, all
 * set through setters.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * Summary row of a past order, with its latest process step.
 */
public class OrderHistory {

	private int orderId;
	/**
	 * Kept separately from orderProcessHistory's own orderStatusId; nothing here keeps the two
	 * equal.
	 */
	private int orderStatusId;
	/**
	 * Both totals are float and are stored as given; nothing here derives totalDiscount from
	 * totalAmount or the reverse.
	 */
	private float totalAmount;
	private float totalDiscount;
	/**
	 * Null until set; toString then prints "orderProcessHistory=null".
	 */
	private OrderProcessHistory orderProcessHistory;

	public OrderHistory() {
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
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

	public OrderProcessHistory getOrderProcessHistory() {
		return orderProcessHistory;
	}

	public void setOrderProcessHistory(OrderProcessHistory orderProcessHistory) {
		this.orderProcessHistory = orderProcessHistory;
	}

	@Override
	public String toString() {
		return "OrderHistory [orderId=" + orderId + ", orderStatusId="
				+ orderStatusId + ", totalAmount=" + totalAmount
				+ ", totalDiscount=" + totalDiscount + ", orderProcessHistory="
				+ orderProcessHistory + "]";
	}

}
