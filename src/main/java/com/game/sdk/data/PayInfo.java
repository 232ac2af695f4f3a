/*
 * Plain holder for a long coin amount, a list of PayMethod entries and a float discount. The
 * setter keeps the exact list reference it is given.
 */
package com.game.sdk.data;

import java.util.List;

public class PayInfo {
    private long coin;
    private List<PayMethod> methods;

    private float discount;

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public List<PayMethod> getMethods() {
        return methods;
    }

    public void setMethods(List<PayMethod> methods) {
        this.methods = methods;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }
}
