/*
 * Mutable bean with the server's create-order reply: the order ID, the requested and real product
 * IDs, the pay type and provider, and orderData. orderData is opaque here and goes unchanged to
 * the chosen pay channel, where AliPayPlugin hands it straight to PayTask.
 */
package com.game.sdk.data;

import java.io.Serializable;

/**
 * Reply of /order/create. Serializable because UOrder holds it.
 */
public class UOrderResult implements Serializable {

    /**
     * Must stay in step with UOrder's serialization, since an order carries this object inside it.
     */
    private static final long serialVersionUID = 1L;

    private String orderID;
    private String productID;
    /**
     * productID and realProductID are stored separately; nothing here links them or checks that
     * they agree.
     */
    private String realProductID;
    private String orderData;
    private int payType;
    private String payProvider;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public String getOrderData() {
        return orderData;
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayProvider() {
        return payProvider;
    }

    public void setPayProvider(String payProvider) {
        this.payProvider = payProvider;
    }
}
