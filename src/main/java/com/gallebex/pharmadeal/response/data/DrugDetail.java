/*
 * Carries one drug's record as a mutable bean. It holds an id, a name, an int substituteOf, a
 * package quantity kept as text, and references to a DrugType, a Pricing, a Manufacturer and a
 * PackageType object. Nothing is computed or checked: each constructor and setter stores its
 * argument as given, and each getter returns the same reference. Nested objects therefore stay
 * shared with whoever passed them in.
 */
package com.gallebex.pharmadeal.response.data;

public class DrugDetail {

	private int drugId;
	private String drugName;
	/**
	 * This is a primitive int, so an instance built by the no-arg or two-argument constructor
	 * reports 0 here, and that 0 cannot be told apart from an explicit 0.
	 */
	private int substituteOf;
	private String packageQty;
	private DrugType drugTypeBean;
	private Pricing pricing;
	private Manufacturer manufacturer;
	private PackageType packageTypeBean;
	
	public DrugDetail() {
	}
	
	/**
	 * Sets only the id and name; the other six fields stay 0 or null until their setters run.
	 */
	public DrugDetail(int drugId, String drugName) {
		super();
		this.drugId = drugId;
		this.drugName = drugName;
	}

	public DrugDetail(int drugId, String drugName, int substituteOf,
			String packageQty, DrugType drugTypeBean, Pricing pricing,
			Manufacturer manufacturer, PackageType packageTypeBean) {
		super();
		this.drugId = drugId;
		this.drugName = drugName;
		this.substituteOf = substituteOf;
		this.packageQty = packageQty;
		this.drugTypeBean = drugTypeBean;
		this.pricing = pricing;
		this.manufacturer = manufacturer;
		this.packageTypeBean = packageTypeBean;
	}
	
	public int getDrugId() {
		return drugId;
	}

	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public int getSubstituteOf() {
		return substituteOf;
	}

	public void setSubstituteOf(int substituteOf) {
		this.substituteOf = substituteOf;
	}

	public String getPackageQty() {
		return packageQty;
	}

	public void setPackageQty(String packageQty) {
		this.packageQty = packageQty;
	}

	public DrugType getDrugTypeBean() {
		return drugTypeBean;
	}

	public void setDrugTypeBean(DrugType drugTypeBean) {
		this.drugTypeBean = drugTypeBean;
	}

	public Pricing getPricing() {
		return pricing;
	}

	public void setPricing(Pricing pricing) {
		this.pricing = pricing;
	}

	public Manufacturer getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(Manufacturer manufacturer) {
		this.manufacturer = manufacturer;
	}

	public PackageType getPackageTypeBean() {
		return packageTypeBean;
	}

	public void setPackageTypeBean(PackageType packageTypeBean) {
		this.packageTypeBean = packageTypeBean;
	}
	
	


	@Override
	public String toString() {
		// Nested objects are rendered through their own toString, and any null field appears as
		// the text null.
		return "DrugDetail [drugId=" + drugId + ", drugName=" + drugName
				+ ", substituteOf=" + substituteOf + ", packageQty="
				+ packageQty + ", drugTypeBean=" + drugTypeBean + ", pricing="
				+ pricing + ", manufacturer=" + manufacturer
				+ ", packageTypeBean=" + packageTypeBean + "]";
	}




	
	
}
