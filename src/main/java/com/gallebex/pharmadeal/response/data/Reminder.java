/*
 * Mutable bean whose date, remarks and number all start null and change only through the setters.
 * toString relies on Date.toString, so the printed date follows the default time zone, and an
 * unset field prints as "null".
 */
package com.gallebex.pharmadeal.response.data;

import java.util.Date;

/**
 * Reminder for an order: when to remind and the number to remind.
 */
public class Reminder {

	private Date date;
	private String remarks;
	private String number;

	public Reminder() {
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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return "Reminder [date=" + date + ", remarks=" + remarks + ", number="
				+ number + "]";
	}

}
