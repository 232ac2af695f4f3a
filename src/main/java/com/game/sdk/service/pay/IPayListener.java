/*
 * Callbacks reporting a payment's success, failure or cancellation.
 */
package com.game.sdk.service.pay;

import com.game.sdk.data.UOrder;

public interface IPayListener {

    void onPaySuccess(UOrder order);
    void onPayFailed(UOrder order, String msg);
    void onPayCanceled(UOrder order);

}
