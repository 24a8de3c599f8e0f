/*
 * Pairs an order id with a list of Reminder objects, both set through setters.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.List;

/**
 * Reminders to add to a placed order.
 */
public class OrderReminder {

	private int orderId;
	/**
	 * Null until set. The getter returns the held list itself, not a copy.
	 */
	private List<Reminder> reminders;

	public OrderReminder() {
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public List<Reminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<Reminder> reminders) {
		this.reminders = reminders;
	}

	@Override
	public String toString() {
		return "OrderReminder [orderId=" + orderId + ", reminders=" + reminders
				+ "]";
	}

}
