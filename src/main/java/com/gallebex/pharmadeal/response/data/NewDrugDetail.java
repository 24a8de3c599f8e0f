/*
 * Carries the same drug fields as DrugDetail, plus a list of DrugQtyDisc entries. It is a plain
 * mutable holder: constructors and setters store their arguments as given, and getters return the
 * stored references. The list and the nested objects therefore stay shared with the caller.
 * Nothing here copies values between a DrugDetail and a NewDrugDetail.
 */
package com.gallebex.pharmadeal.response.data;

import java.util.List;

public class NewDrugDetail {
	
	private int drugId;
	private String drugName;
	private int substituteOf;
	private String packageQty;
	private DrugType drugTypeBean;
	private Pricing pricing;
	private Manufacturer manufacturer;
	private PackageType packageTypeBean;
	/**
	 * Null unless the nine-argument constructor or setDrugQtyDiscs supplies it. The list is held
	 * by reference, so adding to a list the caller passed in also changes what this object
	 * returns.
	 */
	private List<DrugQtyDisc> drugQtyDiscs;
	
	public NewDrugDetail() {
	}
	
	/**
	 * Leaves substituteOf at 0 and every object field, drugQtyDiscs included, null.
	 */
	public NewDrugDetail(int drugId, String drugName) {
		super();
		this.drugId = drugId;
		this.drugName = drugName;
	}

	public NewDrugDetail(int drugId, String drugName, int substituteOf,
			String packageQty, DrugType drugTypeBean, Pricing pricing,
			Manufacturer manufacturer, PackageType packageTypeBean,
			List<DrugQtyDisc> drugQtyDiscs) {
		super();
		this.drugId = drugId;
		this.drugName = drugName;
		this.substituteOf = substituteOf;
		this.packageQty = packageQty;
		this.drugTypeBean = drugTypeBean;
		this.pricing = pricing;
		this.manufacturer = manufacturer;
		this.packageTypeBean = packageTypeBean;
		this.drugQtyDiscs = drugQtyDiscs;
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

	public List<DrugQtyDisc> getDrugQtyDiscs() {
		return drugQtyDiscs;
	}

	public void setDrugQtyDiscs(List<DrugQtyDisc> drugQtyDiscs) {
		this.drugQtyDiscs = drugQtyDiscs;
	}

	@Override
	public String toString() {
		// drugQtyDiscs prints through List.toString, which renders each DrugQtyDisc with its own
		// toString inside square brackets, or prints null if the list is unset.
		return "NewDrugDetail [drugId=" + drugId + ", drugName=" + drugName
				+ ", substituteOf=" + substituteOf + ", packageQty="
				+ packageQty + ", drugTypeBean=" + drugTypeBean + ", pricing="
				+ pricing + ", manufacturer=" + manufacturer
				+ ", packageTypeBean=" + packageTypeBean + ", drugQtyDiscs="
				+ drugQtyDiscs + "]";
	}
	
	
	

}
