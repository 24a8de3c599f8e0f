/*
 * Carries a success flag, a message and one CartDrug in a mutable holder, filled either all at
 * once by the three-argument constructor or field by field through the setters.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.CartDrug;

public class CartDrugResponse {

    private boolean status;
    private String  msg;
    private CartDrug cartDrug;
    
    /**
     * Leaves status false and both msg and cartDrug null, the Java defaults, until setters run.
     */
    public CartDrugResponse() {
        super();
    }
    
    public CartDrugResponse(boolean status, String msg, CartDrug cartDrug) {
        super();
        this.status = status;
        this.msg = msg;
        this.cartDrug = cartDrug;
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
    public CartDrug getCartDrug() {
        return cartDrug;
    }
    public void setCartDrug(CartDrug cartDrug) {
        this.cartDrug = cartDrug;
    }
    
    /**
     * Null fields print as the text null, and cartDrug is rendered by its own toString.
     */
    @Override
    public String toString() {
        return "CartDrugResponse [status=" + status + ", msg=" + msg + ", cartDrug=" + cartDrug + "]";
    }
    
    
}
