/*
 * Pairs a Date with free-text remarks, both set through setters.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.Date;

/**
 * Reminder attached to a NewOrder.
 */
public class NewReminder {

	/**
	 * Stored by reference; Date is mutable, so changing the passed object later also changes this
	 * reminder.
	 */
	private Date date;
	private String remarks;

	public NewReminder() {
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public String toString() {
		return "NewReminder [date=" + date + ", remarks=" + remarks + "]";
	}

}
