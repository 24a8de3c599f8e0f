/*
 * Holds a discount percentage, a cap and a validity period, all set through setters with no
 * checks.
 */
package com.gallebex.pharmadeal.response.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A promotion (coupon): percentage off, its cap and the period it is valid in.
 */
public class Promotions {

	/**
	 * BigDecimal keeps decimal values exact, unlike the float money fields elsewhere. Both fields
	 * stay null until set, so callers must handle null before doing arithmetic.
	 */
	private BigDecimal discountPercent;
	private BigDecimal maxDiscount;
	/**
	 * Nothing here checks that fromDate comes before toDate, or compares either one with the
	 * current time.
	 */
	private Date fromDate;
	private Date toDate;

	public Promotions() {
	}

	public BigDecimal getDiscountPercent() {
		return discountPercent;
	}

	public void setDiscountPercent(BigDecimal discountPercent) {
		this.discountPercent = discountPercent;
	}

	public BigDecimal getMaxDiscount() {
		return maxDiscount;
	}

	public void setMaxDiscount(BigDecimal maxDiscount) {
		this.maxDiscount = maxDiscount;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	@Override
	public String toString() {
		return "Promotions [discountPercent=" + discountPercent
				+ ", maxDiscount=" + maxDiscount + ", fromDate=" + fromDate
				+ ", toDate=" + toDate + "]";
	}

}
