/*
 * Mutable bean filled field by field through its setters; PayListDialog reads name for a row's
 * label and method for its icon, while the other fields are only carried.
 */
package com.game.sdk.data;

/**
 * One pay method from /order/payInfo. id is the pay type sent with the order; method names the
 * icon "ug_icon_" + method.
 */
public class PayMethod {

    private int id;
    private String name;
    private String method;
    /**
     * A bare int with no unit or scale set here; it stays 0 until setDiscount is called.
     */
    private int discount;
    private int balance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
