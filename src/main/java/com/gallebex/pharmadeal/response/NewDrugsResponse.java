/*
 * Callers fill it either through the three-argument constructor or through the no-arg constructor
 * followed by setters; in the second case status reads false and drugs reads null until they are
 * set.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.NewDrugDetail;

import java.util.List;

/**
 * List form of NewDrugResponse: a status flag, a message and NewDrugDetail entries, with no
 * single main drug.
 */
public class NewDrugsResponse {

    private boolean status;
    private String msg;
    private List<NewDrugDetail> drugs;

    public NewDrugsResponse() {
        super();
    }

    /**
     * The drugs list is kept by reference, so later changes to the caller's list also appear here.
     */
    public NewDrugsResponse(boolean status, String msg, List<NewDrugDetail> drugs) {
        super();
        this.status = status;
        this.msg = msg;
        this.drugs = drugs;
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
     * Returns the stored list itself rather than a copy.
     */
    public List<NewDrugDetail> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<NewDrugDetail> drugs) {
        this.drugs = drugs;
    }

    /**
     * The list text comes from the list's own toString.
     */
    @Override
    public String toString() {
        return "NewDrugsResponse [status=" + status + ", msg=" + msg + ", drugs=" + drugs + "]";
    }

    
}
