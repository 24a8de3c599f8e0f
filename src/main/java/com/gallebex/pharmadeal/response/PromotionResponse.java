/*
 * Holds a status flag, a message and one Promotions object. The accessors come before the
 * constructors here, an order that has no effect on behaviour.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.Promotions;

public class PromotionResponse {

    private boolean status;
    private String msg;
    private Promotions promotions;
    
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
    public Promotions getPromotions() {
        return promotions;
    }
    public void setPromotions(Promotions promotions) {
        this.promotions = promotions;
    }
    /**
     * Status starts false and promotions null until the setters run.
     */
    public PromotionResponse() {
        super();
    }
    /**
     * Keeps the given Promotions reference as is.
     */
    public PromotionResponse(boolean status, String msg, Promotions promotions) {
        super();
        this.status = status;
        this.msg = msg;
        this.promotions = promotions;
    }

    /**
     * promotions is rendered through its own toString; null prints as null.
     */
    @Override
    public String toString() {
        return "PromotionData [status=" + status + ", msg=" + msg
                + ", promotions=" + promotions + "]";
    }


    
}
