/*
 * Carries one purchase request from the game: product, price and currency, the player's server and
 * role, the game's own order ID, notify URL and extra data, plus the server's order result once
 * the order is created. It is Serializable so it can travel as an Intent extra, which also
 * requires the UOrderResult it holds to be Serializable. Apart from toString, every member is a
 * plain getter or setter with no checks.
 */
package com.game.sdk.data;

import java.io.Serializable;

/**
 * An order from the game. Passed to PayActivity as a Serializable extra. price is in fen and
 * starts at 0, so an order without a price is rejected as a params error rather than failing on
 * unboxing.
 */
public class UOrder implements Serializable {

    /**
     * Kept at 1; it has to change if the field set changes in a way that an older serialized copy
     * must not load into.
     */
    private static final long serialVersionUID = 1L;

    private String productID;
    private String productName;
    private String productDesc;
    /**
     * Boxed so getPrice returns an Integer, yet setPrice takes an int, so through this class the
     * price can never become null.
     */
    private Integer price = 0;
    private String currency;
    private int payType;
    private int orderType;

    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vip;

    private String payNotifyUrl;
    private String cpOrderID;
    private String extra;

    /**
     * Null until the server's create-order reply is attached, so code reading it must expect null
     * before then.
     */
    private UOrderResult orderResult;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public UOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(UOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    @Override
    public String toString() {
        // Leaves out role name, level, VIP, notify URL and extra, so log lines carry only the IDs,
        // product, price, currency and pay type; a null field prints as "null".
        return "UOrder{productID=" + productID + ", productName=" + productName + ", price=" + price
                + ", currency=" + currency + ", payType=" + payType + ", cpOrderID=" + cpOrderID
                + ", serverID=" + serverID + ", roleID=" + roleID + "}";
    }
}
