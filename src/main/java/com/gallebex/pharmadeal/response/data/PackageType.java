/*
 * Holds a unit count and a description for one package kind.
 */
package com.gallebex.pharmadeal.response.data;

/**
 * Package of a drug: its description and the number of units in one pack.
 */
public class PackageType {

	/**
	 * An int that is 0 until set; nothing here rejects zero or negative counts.
	 */
	private int units;
	private String description;

	public PackageType() {
	}

	public int getUnits() {
		return units;
	}

	public void setUnits(int units) {
		this.units = units;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Prints both fields; a description never set prints as "null".
	 */
	@Override
	public String toString() {
		return "PackageType [units=" + units + ", description=" + description
				+ "]";
	}

}
