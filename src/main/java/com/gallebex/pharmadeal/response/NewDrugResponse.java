/*
 * Has the same layout as DrugResponse but is typed on NewDrugDetail: a status flag, a message, one
 * main drug and a list of substitutes. The two kinds of detail are separate types, so one response
 * cannot be passed where the other is expected.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.NewDrugDetail;

import java.util.List;

public class NewDrugResponse {

    private boolean status;
    private String msg;
    private NewDrugDetail drug;
    private List<NewDrugDetail> substitutes;

    /**
     * Status reads false and drug and substitutes read null until the setters run.
     */
    public NewDrugResponse() {
        super();
    }

    /**
     * Both drug and substitutes are stored by reference; no copy of the list is made.
     */
    public NewDrugResponse(boolean status, String msg, NewDrugDetail drug,
            List<NewDrugDetail> substitutes) {
        super();
        this.status = status;
        this.msg = msg;
        this.drug = drug;
        this.substitutes = substitutes;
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

    public NewDrugDetail getDrug() {
        return drug;
    }

    public void setDrug(NewDrugDetail drug) {
        this.drug = drug;
    }

    /**
     * Returns the same list the constructor or setter received, possibly null.
     */
    public List<NewDrugDetail> getSubstitutes() {
        return substitutes;
    }

    public void setSubstitutes(List<NewDrugDetail> substitutes) {
        this.substitutes = substitutes;
    }

    /**
     * Nested values print through their own toString methods, with nulls shown as null.
     */
    @Override
    public String toString() {
        return "NewDrugResponse [status=" + status + ", msg=" + msg + ", drug=" + drug + ", substitutes="
                + substitutes + "]";
    }

    
}
