/*
 * Pairs a status flag and a message with a list of OrderHistory summaries. It is filled either
 * through the setters or in one call through the three-argument constructor.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.OrderHistory;

import java.util.List;

/**
 * Wraps a list of OrderHistory entries with a status flag and message.
 */
public class OrderHistoryResponse {

    private boolean status;
    private String msg;
    /**
     * Null until set. The getter returns the held list itself, not a copy, so changes made through
     * it show in this object.
     */
    private List<OrderHistory> orderHistories;

    public OrderHistoryResponse() {
        super();
    }

    public OrderHistoryResponse(boolean status, String msg, List<OrderHistory> orderHistories) {
        super();
        this.status = status;
        this.msg = msg;
        this.orderHistories = orderHistories;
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
    public List<OrderHistory> getOrderHistories() {
        return orderHistories;
    }
    public void setOrderHistories(List<OrderHistory> orderHistories) {
        this.orderHistories = orderHistories;
    }

    /**
     * The list's toString brackets each OrderHistory.toString, which also nests its
     * OrderProcessHistory.
     */
    @Override
    public String toString() {
        return "OrderHistoryResponse [status=" + status + ", msg=" + msg + ", orderHistories=" + orderHistories + "]";
    }

}
