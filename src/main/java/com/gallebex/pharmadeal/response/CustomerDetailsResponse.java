/*
 * Pairs a status flag and a message with one Customer. It can be filled field by field after the
 * no-argument constructor, or in one call through the three-argument constructor.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.Customer;

/**
 * Wraps one Customer with a status flag and message.
 */
public class CustomerDetailsResponse {

    /**
     * Stays false when never set, for example after the no-argument constructor.
     */
    private boolean status;
    private String msg;
    private Customer customer;

    public CustomerDetailsResponse() {
        super();
    }

    public CustomerDetailsResponse(boolean status, String msg, Customer customer) {
        super();
        this.status = status;
        this.msg = msg;
        this.customer = customer;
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
    public Customer getCustomer() {
        return customer;
    }
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Nests Customer's own toString, which in turn lists every address, so the output grows with
     * the address list.
     */
    @Override
    public String toString() {
        return "CustomerDetailsResponse [status=" + status + ", msg=" + msg + ", customer=" + customer + "]";
    }

}
