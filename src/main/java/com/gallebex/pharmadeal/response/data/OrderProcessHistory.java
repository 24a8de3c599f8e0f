/*
 * Pairs an int status id with a Date, both set through setters.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.Date;

/**
 * One status step of an order and when it happened.
 */
public class OrderProcessHistory {

	private int orderStatusId;
	/**
	 * Stored by reference, so changes to the passed Date show here too.
	 */
	private Date timestamp;

	public OrderProcessHistory() {
	}

	public int getOrderStatusId() {
		return orderStatusId;
	}

	public void setOrderStatusId(int orderStatusId) {
		this.orderStatusId = orderStatusId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The timestamp prints through Date.toString.
	 */
	@Override
	public String toString() {
		return "OrderProcessHistory [orderStatusId=" + orderStatusId
				+ ", timestamp=" + timestamp + "]";
	}

}
