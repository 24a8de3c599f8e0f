/*
 * Wraps a status flag and a message around a flat list of DrugDetail entries, unlike DrugResponse,
 * which keeps one main drug beside its substitutes.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.DrugDetail;

import java.util.List;

public class DrugsResponse {

    private boolean status;
    private String msg;
    private List<DrugDetail> drugs;

    /**
     * drugs stays null rather than an empty list until set.
     */
    public DrugsResponse() {
        super();
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public DrugsResponse(boolean status, String msg, List<DrugDetail> drugs) {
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
     * Hands back the same list object, so edits through it change this response.
     */
    public List<DrugDetail> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<DrugDetail> drugs) {
        this.drugs = drugs;
    }

    @Override
    public String toString() {
        return "DrugsResponse [status=" + status + ", msg=" + msg + ", drugs="
                + drugs + "]";
    }

    
}
