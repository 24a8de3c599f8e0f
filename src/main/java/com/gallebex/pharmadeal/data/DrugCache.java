/*
 * Immutable pair: the constructor sets the id and name once, and with no setters they cannot
 * change afterwards.
 */
package com.gallebex.pharmadeal.data;

/**
 * One drug id and name pair of the downloaded drug list.
 */
public class DrugCache {

	private int drugId;
	private String drugName;

	public DrugCache(int drugId, String drugName) {
		this.drugId = drugId;
		this.drugName = drugName;
	}

	public int getDrugId() {
		return drugId;
	}

	public String getDrugName() {
		return drugName;
	}
}
