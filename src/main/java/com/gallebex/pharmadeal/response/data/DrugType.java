/*
 * Holds an int id and two strings for a drug type, set through the three-argument constructor or
 * the setters with no validation. The no-arg constructor leaves the id at 0 and both strings null.
 */
package com.gallebex.pharmadeal.response.data;

public class DrugType {

	private int id;
	private String drugType;
	private String drugTypeDescription;
	
	public DrugType() {
	}

	public DrugType(int id, String drugType, String drugTypeDescription) {
		super();
		this.id = id;
		this.drugType = drugType;
		this.drugTypeDescription = drugTypeDescription;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDrugType() {
		return drugType;
	}

	public void setDrugType(String drugType) {
		this.drugType = drugType;
	}

	public String getDrugTypeDescription() {
		return drugTypeDescription;
	}

	public void setDrugTypeDescription(String drugTypeDescription) {
		this.drugTypeDescription = drugTypeDescription;
	}

	@Override
	public String toString() {
		// DrugDetail and NewDrugDetail print their drugTypeBean through this method.
		return "DrugType [id=" + id + ", drugType=" + drugType
				+ ", drugTypeDescription=" + drugTypeDescription + "]";
	}
	
	
}
