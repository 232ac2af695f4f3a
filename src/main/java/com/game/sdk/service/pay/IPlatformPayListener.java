/*
 * Callbacks for a payment result that carry no order.
 */
package com.game.sdk.service.pay;

public interface IPlatformPayListener {

    void onPaySuccess();
    void onPayFailed(String msg);
    void onPayCanceled();
}
