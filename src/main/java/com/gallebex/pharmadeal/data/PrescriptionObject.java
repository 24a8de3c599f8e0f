/*
 * Pairs a CustPrescription with an added flag, in the same shape as DrugObject, so a prescription
 * can be marked as added without changing the prescription object.
 */
package com.gallebex.pharmadeal.data;

import com.gallebex.pharmadeal.response.data.CustPrescription;

public class PrescriptionObject {

	/**
	 * Defaults to false, so the no-argument constructor gives an unadded object whose
	 * custPrescription stays null until it is set.
	 */
	private boolean isAdded = false;
	private CustPrescription custPrescription;
	
	public PrescriptionObject(CustPrescription custPrescription,
			boolean isAdded) {
		super();
		this.custPrescription = custPrescription;
		this.isAdded = isAdded;
	}
	
	public PrescriptionObject() {
		super();
	}

	public CustPrescription getCustPrescription() {
		return custPrescription;
	}
	public void setCustPrescription(CustPrescription custPrescription) {
		this.custPrescription = custPrescription;
	}
	public boolean isAdded() {
		return isAdded;
	}
	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	@Override
	public String toString() {
		// Relies on CustPrescription's own toString for the nested part.
		return "PrescriptionObject [custPrescription=" + custPrescription
				+ ", isAdded=" + isAdded + "]";
	}
}
