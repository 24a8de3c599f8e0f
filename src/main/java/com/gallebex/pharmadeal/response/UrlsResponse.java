/*
 * Carries a status flag and a message with two independent lists, one of ServerUrl and one of
 * AdUrl. Only the four-argument constructor sets both lists at once; otherwise each has its own
 * setter.
 */
package com.gallebex.pharmadeal.response;

import com.gallebex.pharmadeal.response.data.AdUrl;
import com.gallebex.pharmadeal.response.data.ServerUrl;

import java.util.List;

public class UrlsResponse {

    private boolean status;
    private String msg;
    private List<ServerUrl> serverUrls;
    private List<AdUrl> adUrls;
    
    /**
     * Both lists stay null, not empty, until assigned.
     */
    public UrlsResponse() {
        super();
     
    }

    /**
     * The two lists are kept by reference without copying, so changes to the caller's lists show
     * through.
     */
    public UrlsResponse(boolean status, String msg, List<ServerUrl> serverUrls,
            List<AdUrl> adUrls) {
        super();
        this.status = status;
        this.msg = msg;
        this.serverUrls = serverUrls;
        this.adUrls = adUrls;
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
     * Returns the stored list itself, possibly null.
     */
    public List<ServerUrl> getServerUrls() {
        return serverUrls;
    }
    public void setServerUrls(List<ServerUrl> serverUrls) {
        this.serverUrls = serverUrls;
    }
    /**
     * Returns the stored ad list itself, possibly null.
     */
    public List<AdUrl> getAdUrls() {
        return adUrls;
    }
    public void setAdUrls(List<AdUrl> adUrls) {
        this.adUrls = adUrls;
    }

    /**
     * Each list prints through its own toString, with the server list before the ad list.
     */
    @Override
    public String toString() {
        return "UrlsResponse [status=" + status + ", msg=" + msg
                + ", serverUrls=" + serverUrls + ", adUrls=" + adUrls + "]";
    }
    
}
