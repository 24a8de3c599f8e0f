/*
 * Reports a status flag and a message together with a list of CustPrescription entries, set
 * through the three-argument constructor or the setters.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.CustPrescription;

import java.util.List;

public class PrescriptionResponse {

    private boolean status;
    private String msg;
    private List<CustPrescription> prescriptions;

    /**
     * Leaves prescriptions null rather than empty, so readers of getPrescriptions must handle
     * null.
     */
    public PrescriptionResponse() {
        super();
    }

    /**
     * The prescriptions list is stored by reference, not copied.
     */
    public PrescriptionResponse(boolean status, String msg, List<CustPrescription> prescriptions) {
        super();
        this.status = status;
        this.msg = msg;
        this.prescriptions = prescriptions;
    }


    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the same list object, so changes made through it affect this response.
     */
    public List<CustPrescription> getPrescriptions() {
        return prescriptions;
    }

    public void setPrescriptions(List<CustPrescription> prescriptions) {
        this.prescriptions = prescriptions;
    }

    /**
     * Each prescription prints through the list's own toString.
     */
    @Override
    public String toString() {
        return "PrescriptionResponse [status=" + status + ", msg=" + msg + ", prescriptions=" + prescriptions + "]";
    }

}
