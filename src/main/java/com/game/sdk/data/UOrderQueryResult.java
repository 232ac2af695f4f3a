/*
 * Bean for the server's answer about one order: two order IDs and an int status that stays 0 until
 * set. AliPayPlugin treats only status 3 as paid.
 */
package com.game.sdk.data;

/**
 * Reply of /order/query and /user/center/coin/status. status 3 means paid.
 */
public class UOrderQueryResult {

    private String orderID;
    private String platformOrderID;
    private int status;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPlatformOrderID() {
        return platformOrderID;
    }

    public void setPlatformOrderID(String platformOrderID) {
        this.platformOrderID = platformOrderID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
