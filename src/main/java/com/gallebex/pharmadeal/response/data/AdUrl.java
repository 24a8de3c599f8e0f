/*
 * Holds one ad entry; all four fields start null and are filled only through the setters.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.Date;

/**
 * One advertisement: its image url, the link it opens and the period it is shown in.
 */
public class AdUrl {

	private String url;
	private String actionUrl;
	/**
	 * Plain Date values. Nothing here checks that validFrom comes before validTill, or compares
	 * either one with the current time.
	 */
	private Date validFrom;
	private Date validTill;

	public AdUrl() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTill() {
		return validTill;
	}

	public void setValidTill(Date validTill) {
		this.validTill = validTill;
	}

	/**
	 * Dates print through Date.toString, so a null date prints as "null".
	 */
	@Override
	public String toString() {
		return "AdUrl [url=" + url + ", actionUrl=" + actionUrl + ", validFrom="
				+ validFrom + ", validTill=" + validTill + "]";
	}

}
