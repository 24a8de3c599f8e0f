/*
 * Holds one customer address as strings plus an int id, all filled through the setters.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * One delivery address of a customer. Id 0 marks a new address.
 */
public class CustAddress {

	/**
	 * The no-argument constructor sets nothing, so the id is 0 until setId runs.
	 */
	private int id;
	private String address1;
	private String address2;
	private String area;
	private String city;
	private String directions;
	/**
	 * Kept as a String like every other field but id; nothing here checks its form.
	 */
	private String zipprCode;

	public CustAddress() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getZipprCode() {
		return zipprCode;
	}

	public void setZipprCode(String zipprCode) {
		this.zipprCode = zipprCode;
	}

	/**
	 * Lists every field; address fields never set print as "null".
	 */
	@Override
	public String toString() {
		return "CustAddress [id=" + id + ", address1=" + address1
				+ ", address2=" + address2 + ", area=" + area + ", city=" + city
				+ ", directions=" + directions + ", zipprCode=" + zipprCode
				+ "]";
	}

}
