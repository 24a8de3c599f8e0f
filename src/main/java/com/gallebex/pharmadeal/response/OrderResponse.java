/*
 * Pairs a status flag and a message with one Order. It is filled through the setters or through
 * the three-argument constructor.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.Order;

/**
 * Wraps one Order with a status flag and message.
 */
public class OrderResponse {

    /**
     * Defaults to false until set.
     */
    private boolean status;
    private String msg;
    private Order order;

    public OrderResponse() {
        super();
    }

    public OrderResponse(boolean status, String msg, Order order) {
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
    public Order getOrder() {
        return order;
    }
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Appends order through its toString; a null order prints as "null".
     */
    @Override
    public String toString() {
        return "OrderResponse [status=" + status + ", msg=" + msg + ", order=" + order + "]";
    }

}
