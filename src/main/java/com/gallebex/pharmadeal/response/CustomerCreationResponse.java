/*
 * Pairs a boolean outcome and a message with one CustomerCreation object, built in one step by the
 * three-argument constructor or piece by piece through the setters.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.CustomerCreation;

public class CustomerCreationResponse {

    private boolean status;
    private String  msg;
    private CustomerCreation customerCreation;
    
    /**
     * Status starts false and both references start null, so a caller that fills this through
     * setters must set status to true itself to report success.
     */
    public CustomerCreationResponse() {
        super();
    }
    
    /**
     * Keeps the given customerCreation reference as is, so later changes to that object show
     * through this response.
     */
    public CustomerCreationResponse(boolean status, String msg,
                CustomerCreation customerCreation) {
        super();
        this.status = status;
        this.msg = msg;
        this.customerCreation = customerCreation;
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

    public CustomerCreation getCustomerCreation() {
        return customerCreation;
    }

    public void setCustomerCreation(CustomerCreation customerCreation) {
        this.customerCreation = customerCreation;
    }

    /**
     * Nested customerCreation text comes from its own toString; null prints as null.
     */
    @Override
    public String toString() {
        return "CustomerCreationResponse [status=" + status + ", msg=" + msg
                + ", customerCreation=" + customerCreation + "]";
    }
    
    
}
