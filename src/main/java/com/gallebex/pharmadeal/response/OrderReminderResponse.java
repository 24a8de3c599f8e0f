/*
 * Bundles a status flag and a message with one OrderReminder kept in the field oReminder, whose
 * accessors are named getoReminder and setoReminder.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.OrderReminder;

public class OrderReminderResponse {

    private boolean status;
    private String msg;
    private OrderReminder oReminder;
    
    /**
     * Status starts false and oReminder null until the setters run.
     */
    public OrderReminderResponse() {
        super();
    }
    
    /**
     * Stores the given OrderReminder reference without copying it.
     */
    public OrderReminderResponse(boolean status, String msg,
            OrderReminder oReminder) {
        super();
        this.status = status;
        this.msg = msg;
        this.oReminder = oReminder;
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
    public OrderReminder getoReminder() {
        return oReminder;
    }
    public void setoReminder(OrderReminder oReminder) {
        this.oReminder = oReminder;
    }

    /**
     * oReminder is rendered through its own toString, or as null.
     */
    @Override
    public String toString() {
        return "OrderReminderResponse [status=" + status + ", msg=" + msg
                + ", oReminder=" + oReminder + "]";
    }

    
}
