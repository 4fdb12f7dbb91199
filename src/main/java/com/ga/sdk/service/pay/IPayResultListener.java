/*
 * Callbacks reporting an order payment's success, failure or cancellation.
 */
package com.ga.sdk.service.pay;

import com.ga.sdk.data.GAOrder;

public interface IPayResultListener {
    void onPaySuccess(GAOrder order);
    void onPayFailed(int code, String errorMsg);
    void onPayCanceled(int code, String message);
}
