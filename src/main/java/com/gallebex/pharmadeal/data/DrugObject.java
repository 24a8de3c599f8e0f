/*
 * Pairs a DrugDetail with an added flag, so a list can mark a drug as added while the detail
 * object itself stays unchanged.
 */
package com.gallebex.pharmadeal.data;

import com.gallebex.pharmadeal.response.data.DrugDetail;

public class DrugObject {

	private DrugDetail drugDetail;
	/**
	 * Defaults to false, so the no-argument constructor yields an unadded object whose drugDetail
	 * stays null until it is set.
	 */
	private boolean isAdded = false;

	public DrugObject(DrugDetail drugDetail, boolean isAdded) {
		super();
		this.drugDetail = drugDetail;
		this.isAdded = isAdded;
	}

	public DrugObject() {
		super();
	}

	public DrugDetail getDrugDetail() {
		return drugDetail;
	}

	public void setDrugDetail(DrugDetail drugDetail) {
		this.drugDetail = drugDetail;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	@Override
	public String toString() {
		return "DrugObject [drugDetail=" + drugDetail + ", isAdded=" + isAdded
				+ "]";
	}
	
}
