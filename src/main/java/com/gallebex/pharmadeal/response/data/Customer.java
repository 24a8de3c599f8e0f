/*
 * Holds a customer's id, names, contact strings and address list, all set through setters with no
 * checks. toString walks into every nested CustAddress.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.List;

/**
 * Registered customer with contact details and delivery addresses.
 */
public class Customer {

	private int id;
	/**
	 * mobileNumber and phoneNumber are separate strings; nothing here keeps them in step or
	 * requires either one.
	 */
	private String mobileNumber;
	private String userName;
	private String patientName;
	private String phoneNumber;
	private String emailAddress;
	/**
	 * Null until set. The getter returns the held list itself, so adding to it changes this
	 * customer.
	 */
	private List<CustAddress> addresses;

	public Customer() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public List<CustAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<CustAddress> addresses) {
		this.addresses = addresses;
	}

	/**
	 * Nests each CustAddress.toString, so the output grows with the number of addresses.
	 */
	@Override
	public String toString() {
		return "Customer [id=" + id + ", mobileNumber=" + mobileNumber
				+ ", userName=" + userName + ", patientName=" + patientName
				+ ", phoneNumber=" + phoneNumber + ", emailAddress="
				+ emailAddress + ", addresses=" + addresses + "]";
	}

}
