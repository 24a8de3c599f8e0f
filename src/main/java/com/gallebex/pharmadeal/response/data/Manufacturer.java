/*
 * Holds only a manufacturer name, set through its setter and null until then.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * Maker of a drug.
 */
public class Manufacturer {

	private String manufacturerName;

	public Manufacturer() {
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	/**
	 * Prints the name, or "null" when it was never set.
	 */
	@Override
	public String toString() {
		return "Manufacturer [manufacturerName=" + manufacturerName + "]";
	}

}
