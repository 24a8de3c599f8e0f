/*
 * Holds a status flag and a message plus one main DrugDetail and a separate list of substitute
 * DrugDetail entries. The drug and the list are independent fields and are set together only by
 * the four-argument constructor.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.DrugDetail;

import java.util.List;

public class DrugResponse {

    private boolean status;
    private String  msg;
    private DrugDetail drug;
    private List<DrugDetail> substitutes;
    
    /**
     * Both drug and substitutes stay null, not empty, until a setter assigns them.
     */
    public DrugResponse() {
        super();
    }
    
    /**
     * The substitutes list is kept by reference, not copied, so adding to the caller's list
     * afterwards also changes this response.
     */
    public DrugResponse(boolean status, String msg, DrugDetail drug,
            List<DrugDetail> substitutes) {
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
    public DrugDetail getDrug() {
        return drug;
    }
    public void setDrug(DrugDetail drug) {
        this.drug = drug;
    }
    /**
     * Returns the stored list object itself, so edits made through it alter this response.
     */
    public List<DrugDetail> getSubstitutes() {
        return substitutes;
    }
    public void setSubstitutes(List<DrugDetail> substitutes) {
        this.substitutes = substitutes;
    }

    /**
     * Prints the main drug first, then the list through its own toString.
     */
    @Override
    public String toString() {
        return "DrugResponse [status=" + status + ", msg=" + msg + ", drug="
                + drug + ", substitutes=" + substitutes + "]";
    }
    
}
