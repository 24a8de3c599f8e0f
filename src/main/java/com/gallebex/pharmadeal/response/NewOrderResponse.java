/*
 * Pairs a status flag and a message with one NewOrder. It can be built empty and filled through
 * the setters, or set all at once through the three-argument constructor.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.NewOrder;

/**
 * Wraps one NewOrder with a status flag and message.
 */
public class NewOrderResponse {

    /**
     * Defaults to false until set.
     */
    private boolean status;
    private String msg;
    private NewOrder order;

    public NewOrderResponse() {
        super();
    }

    public NewOrderResponse(boolean status, String msg, NewOrder order) {
        super();
        this.status = status;
        this.msg = msg;
        this.order = order;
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
    public NewOrder getOrder() {
        return order;
    }
    public void setOrder(NewOrder order) {
        this.order = order;
    }

    /**
     * Appends order through its toString; a null order prints as "null".
     */
    @Override
    public String toString() {
        return "NewOrderResponse [status=" + status + ", msg=" + msg + ", order=" + order + "]";
    }

}
