/*
 * Pairs an int id with a nested Customer, both set through setters.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * Result of a customer registration: the new id and the stored customer.
 */
public class CustomerCreation {

	/**
	 * Stored apart from customer.getId(); nothing here keeps the two ids equal.
	 */
	private int id;
	private Customer customer;

	public CustomerCreation() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	@Override
	public String toString() {
		return "CustomerCreation [id=" + id + ", customer=" + customer + "]";
	}

}
