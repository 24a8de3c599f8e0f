/*
 * Pairs a status flag and a message with one PushMsgLog entry, filled by the three-argument
 * constructor or by the setters after the no-arg one.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.PushMsgLog;

public class PushMessageLogResponse {


    private boolean status;
    private String msg;
    private PushMsgLog pushMsgLog;
    
    /**
     * Status reads false and pushMsgLog null until set.
     */
    public PushMessageLogResponse() {
        super();
    }
    
    /**
     * Stores the PushMsgLog reference directly, so later edits to that object show here.
     */
    public PushMessageLogResponse(boolean status, String msg,
            PushMsgLog pushMsgLog) {
        super();
        this.status = status;
        this.msg = msg;
        this.pushMsgLog = pushMsgLog;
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
    public PushMsgLog getPushMsgLog() {
        return pushMsgLog;
    }
    public void setPushMsgLog(PushMsgLog pushMsgLog) {
        this.pushMsgLog = pushMsgLog;
    }

    /**
     * The nested log entry prints through its own toString.
     */
    @Override
    public String toString() {
        return "PushMessageLogResponse [status=" + status + ", msg=" + msg
                + ", pushMsgLog=" + pushMsgLog + "]";
    }
    
}
